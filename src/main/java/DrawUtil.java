/*
 * Screen-drawing helpers for a MIDP Graphics context, where almost every method adds
 * GameState.viewport.x and .y to its coordinates, so callers work in viewport-relative positions.
 * Sprites and text glyphs go through one chain, from drawTile down to drawSpriteClipped, which
 * takes the source rectangle from a frame-table row. It clips the Graphics to that size and draws
 * the whole frame image shifted so that the source region lands on the target. The static tmpRect
 * and clipRect are shared scratch rectangles, and several helpers leave the clip changed, so later
 * drawing should set its own clip. Panels, buttons, frames and the status bar are composed from
 * the basic line, rect and round-rect helpers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    /**
     * Shared scratch rectangles: drawLabel and drawSpriteClipped overwrite tmpRect, and
     * drawBackground and drawStatusBar overwrite clipRect, so their contents after any such call
     * belong to whichever helper ran last.
     */
    public static Rect tmpRect = new Rect(), clipRect = new Rect();

    // ========== Drawing helpers ==========

    public final static void fillRectAt(final Graphics gc, final Rect r) {
        GameController.regionRenderer.draw(gc, r.x + GameState.viewport.x, r.y + GameState.viewport.y, r.width, r.height);
    }

    /**
     * Same shift as fillRectAt but routed to regionRenderer.drawDimmed; drawPanel and drawButton
     * call this when their inner flag is set.
     */
    public final static void drawRectAt(final Graphics gc, final Rect r) {
        GameController.regionRenderer.drawDimmed(gc, r.x + GameState.viewport.x, r.y + GameState.viewport.y, r.width, r.height);
    }

    /**
     * Loads the resource "/n/<index>" into GameState.frameImages[index], the array
     * drawSpriteClipped indexes by row, so slot 2 comes from "/n/2"; if loading fails, loadImage
     * yields null and the slot holds null.
     */
    public final static void loadImageSlot(final int index) {
        GameState.frameImages[index] = loadImage(new StringBuffer().append("/n/").append(index).toString());
    }

    /**
     * Draws two nested outlines in border colour, then the interior, then a round-rect border in
     * bdg on top, so the later steps cover the earlier ones where they overlap.
     */
    public final static void drawPanel(final Graphics g, final Rect rc, final int bdg, final int fill, final int border, final boolean inner) {
        // Since drawRect covers one pixel more than its size, width-1 makes the outer outline span
        // exactly rc.width; for rc 10,10,40,20, i=0 draws at 10,10 size 39x19 and i=1 at 11,11
        // size 37x17.
        for (byte i = 0; i < 2; i++) {
            drawRectOutline(g, (short) (rc.x + i), (short) (rc.y + i), (short) ((rc.width - 1) - i * 2), (short) ((rc.height - 1) - i * 2), border);
        }
        // inner picks the dimmed region renderer over the whole rectangle; otherwise a round rect
        // in fill colour starts one pixel in, with corner arcs of 2.
        if (inner) {
            drawRectAt(g, rc);
        } else {
            fillRoundRect(g, (short) (rc.x + 1), (short) (rc.y + 1), (short) (rc.width - 2), (short) (rc.height - 2), fill, (byte) 2, (byte) 2);
        }
        // Size width-3 from x+1 covers pixels x+1 to x+width-2, one pixel inside the outer outline
        // on each side.
        drawRoundRect(g, (short) (rc.x + 1), (short) (rc.y + 1), (short) (rc.width - 3), (short) (rc.height - 3), bdg, (byte) 2, (byte) 2);
    }

    public final static void drawButton(final Graphics g, final Rect rc, final int highlight, final int fill, final int text, final boolean inner) {
        // The colour is set before the branch because the plain fillRect helper takes no colour
        // and paints with the current one; the inner path ignores it and goes to drawDimmed.
        g.setColor(fill);
        if (inner) {
            drawRectAt(g, rc);
        } else {
            fillRect(g, rc.x, rc.y, rc.width, rc.height);
        }
        // Two check-shaped strokes, each setting its own colour: one at pad 0 along the very top
        // edge in the text colour, then one 2 pixels in with the highlight colour.
        drawCheckmark(g, rc, 0, text);
        drawCheckmark(g, rc, 2, highlight);
    }

    /**
     * Fills rc, then paints the last row and last column in border colour; the two outlines that
     * follow stop short of those edges, so bottom and right keep the border colour while top and
     * left show outerBdg.
     */
    public final static void drawFrame(final Graphics g, final Rect rc, final int border, final int outerBdg, final int innerBdg, final int fill) {
        drawRectColor(g, rc, fill);
        g.setColor(border);
        // Example for rc 0,0,20,10: this bottom line runs along y=9 and the next along x=19.
        drawLineAt(g, rc.x, rc.y + rc.height - 1, rc.x + rc.width - 1, rc.y + rc.height - 1);
        drawLineAt(g, rc.x + rc.width - 1, rc.y, rc.x + rc.width - 1, rc.y + rc.height - 1);
        // With the same rc the outer outline covers 0,0 to 18,8 and the inner one 1,1 to 17,7,
        // since drawRect spans size+1 pixels.
        drawRectOutline(g, rc.x, rc.y, (short) (rc.width - 2), (short) (rc.height - 2), outerBdg);
        drawRectOutline(g, (short) (rc.x + 1), (short) (rc.y + 1), (short) (rc.width - 4), (short) (rc.height - 4), innerBdg);
    }

    /**
     * A horizontal segment at y+pad runs from rc.x to four fifths of the padded width, then a
     * diagonal drops by a fifth of (height-pad) to the right edge minus pad. With rc 0,0,50,20 and
     * pad 2 the first segment goes from 0,2 to 38,2, since 2+(46*4)/5 = 38. The second goes from
     * 38,2 to 48,5, since 2+18/5 = 5 by integer division.
     */
    public final static void drawCheckmark(final Graphics g, final Rect rc, final int pad, final int color) {
        g.setColor(color);
        drawLineAt(g, rc.x, rc.y + pad, (rc.x + pad) + ((rc.width - 2 * pad) * 4) / 5, rc.y + pad);
        drawLineAt(g, (rc.x + pad) + ((rc.width - 2 * pad) * 4) / 5, rc.y + pad, rc.x + rc.width - pad, rc.y + pad + (((rc.height - pad) * 1) / 5));
    }

    /**
     * r is passed to fillArc as both bounding-box width and height, so it is the diameter and x,y
     * is the top-left corner, not the centre; 0 to 360 degrees gives a full disc.
     */
    public final static void fillCircle(final Graphics g, final short x, final short y, final int r, final int fill) {
        g.setColor(fill);
        g.fillArc(x + GameState.viewport.x, y + GameState.viewport.y, r, r, 0, 360);
    }

    /**
     * Outline counterpart of fillCircle, with the same top-left corner and diameter convention.
     */
    public final static void drawCircle(final Graphics g, final short x, final short y, final int r, final int color) {
        g.setColor(color);
        g.drawArc(x + GameState.viewport.x, y + GameState.viewport.y, r, r, 0, 360);
    }

    /**
     * Graphics.drawRect covers w+1 by h+1 pixels, so a caller wanting an outline of exactly a
     * rectangle's size passes width-1 and height-1, as drawPanel does.
     */
    public final static void drawRectOutline(final Graphics g, final short x, final short y, final short w, final short h, final int color) {
        g.setColor(color);
        g.drawRect(x + GameState.viewport.x, y + GameState.viewport.y, w, h);
    }

    /**
     * Passes the full width and height, so the outline reaches one pixel past rc on the right and
     * bottom; a 10x10 rc gives an 11x11 outline.
     */
    public final static void drawBox(final Graphics g, final Rect rc, final int color) {
        drawRectOutline(g, rc.x, rc.y, rc.width, rc.height, color);
    }

    /**
     * Only the left column x and the right column x+width-1 are drawn, each from y to y+height-1.
     */
    public final static void drawVerticalEdges(final Graphics g, final Rect rc, final int color) {
        g.setColor(color);
        drawLineAt(g, rc.x, rc.y, rc.x, rc.y + rc.height - 1);
        drawLineAt(g, rc.x + rc.width - 1, rc.y, rc.x + rc.width - 1, rc.y + rc.height - 1);
    }

    /**
     * Both endpoints get the viewport shift, and the line uses the current colour, which is why
     * callers set the colour first.
     */
    public final static void drawLineAt(final Graphics g, final int x, final int y, final int x2, final int y2) {
        g.drawLine(x + GameState.viewport.x, y + GameState.viewport.y, x2 + GameState.viewport.x, y2 + GameState.viewport.y);
    }

    /**
     * Every value is cast to short, so anything outside -32768 to 32767 wraps.
     */
    public final static void setRect(final Rect rc, final int x, final int y, final int w, final int h) {
        rc.x = (short) x;
        rc.y = (short) y;
        rc.width = (short) w;
        rc.height = (short) h;
    }

    /**
     * Clips a 16x16 cell at dx,dy (setClipRect adds one to the 15) and shifts GameState.levelImage
     * so that the cell at column value%10 and row value/10 of a 16-pixel grid shows there. For
     * value 23 the image is drawn at dx-48, dy-32. The clip stays set afterward.
     */
    public final static void drawDigit(final Graphics g, final int value, final int dx, final int dy) {
        setClipRect(g, dx, dy, 15, 15);
        drawImageAt(g, GameState.levelImage, (int) (dx - (value % 10) * 16), (int) (dy - (value / 10) * 16));
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, so x,y is the image's top-left corner after the
     * viewport shift.
     */
    public final static void drawImageAt(final Graphics g, final Image img, final int x, final int y) {
        g.drawImage(img, x + GameState.viewport.x, y + GameState.viewport.y, 20);
    }

    /**
     * drawText advances 6 pixels per character, so the string ends at dx; "BACK" with dx 100
     * starts at 76.
     */
    public final static void drawTextRight(final Graphics g, final int dx, final int y, final String s) {
        drawText(g, dx - s.length() * 6, y, s);
    }

    /**
     * Starts half the text width left of mx; "SKIP" is 24 wide, so it starts at mx-12, and an odd
     * width loses its half pixel to the shift.
     */
    public final static void drawTextCenter(final Graphics g, final int mx, final int y, final String s) {
        drawText(g, mx - (s.length() * 6 >> 1), y, s);
    }

    /**
     * Builds in tmpRect a box reaching 3 pixels left of the text, 2 right and 2 above, 10 high,
     * then clips to it, fills it and draws the text, so characters past the box are cut off and
     * the clip stays on the box. "OK" at cx 50, y 20 has width 12, giving a box at 41,18 of 17x10
     * and text starting at 44.
     */
    public final static void drawLabel(final Graphics g, final int cx, final int y, final String s, final int color) {
        final int width = s.length() * 6;
        setRect(tmpRect, cx - (width >> 1) - 3, y - 2, width + 5, 10);
        setClip(g, tmpRect);
        drawRectColor(g, tmpRect, color);
        drawText(g, cx - (width >> 1), y, s);
    }

    /**
     * Maps each character to a frame-table index and draws it from frame image 2 via drawTile,
     * advancing 6 pixels per character whether or not a glyph was drawn.
     */
    public final static void drawText(final Graphics g, int startX, final int y, final String txt) {
        short glyph;
        for (byte i = 0; i < txt.length(); i++) {
            final char ch = txt.charAt(i);
            // Reset for every character, so one not matched below stays 0 and only takes up its 6
            // pixels, as a space does.
            glyph = 0;
            if (ch >= 'A' && ch <= 'Z') {
                // Upper and lower case share indices, from 160 for A to 185 for Z; digits below
                // use 190 to 199.
                glyph = (short) (160 + (ch - 'A'));
            } else if (ch >= 'a' && ch <= 'z') {
                glyph = (short) (160 + (ch - 'a'));
            } else if (ch >= '0' && ch <= '9') {
                glyph = (short) (190 + (ch - '0'));
            } else {
                switch (ch) {
                    case '?':
                        glyph = 186;
                        break;
                    case '!':
                        glyph = 187;
                        break;
                    case '.':
                        glyph = 188;
                        break;
                    case '[':
                        glyph = 189;
                        break;
                    case ']':
                        glyph = 200;
                        break;
                    case '*':
                        glyph = 202;
                        break;
                    case '#':
                        glyph = 203;
                        break;
                    case ':':
                        glyph = 204;
                        break;
                    case '/':
                        glyph = 205;
                        break;
                    case '-':
                        glyph = 206;
                        break;
                    case ',':
                        glyph = 207;
                        break;
                    case '=':
                        glyph = 208;
                        break;
                    case '\'':
                        glyph = 209;
                        break;
                    case '(':
                        glyph = 210;
                        break;
                    case ')':
                        glyph = 211;
                        break;
                    case '@':
                        glyph = 212;
                        break;
                }
            }
            // Index 0 doubles as "no glyph", so frame-table row 0 is never drawn as text.
            if (glyph > 0) {
                drawTile(g, 2, startX, y, glyph);
            }
            startX += 6;
        }
    }

    /**
     * Draws frame-table row tile from GameState.frameImages[group] with its top-left at dx,dy;
     * each wrapper below fixes one more default (no centring, no trimming, not bottom layer)
     * before drawSpriteClipped does the work.
     */
    public final static void drawTile(final Graphics g, final int group, final int dx, final int dy, final int tile) {
        drawTileAligned(g, group, dx, dy, tile, false);
    }

    /**
     * Adds the centring option, and skipX and skipY stay 0 so the full frame shows.
     */
    public final static void drawTileAligned(final Graphics g, final int group, final int dx, final int dy, final int tile, final boolean centered) {
        drawTileOffset(g, group, dx, dy, tile, centered, (short) 0, (short) 0);
    }

    /**
     * Like drawTileAligned but with a caller-supplied frame table, whose rows must use the same
     * four-entry layout as spriteTable.
     */
    public final static void drawSpriteFrame(final Graphics g, final int row, final int dx, final int dy, final short[][] frames, final int index, final boolean centered) {
        drawSpriteOffset(g, row, dx, dy, frames, index, centered, (short) 0, (short) 0);
    }

    /**
     * skipX and skipY take that many pixels off the right and bottom of the frame's clip.
     */
    public final static void drawTileOffset(final Graphics g, final int row, final int dx, final int dy, final int index, final boolean centered, final short skipX, final short skipY) {
        drawSpriteOffset(g, row, dx, dy, spriteTable, index, centered, skipX, skipY);
    }

    /**
     * Fixes bottomLayer to false, so only direct callers of drawSpriteClipped get the playHeight
     * clamp.
     */
    public final static void drawSpriteOffset(final Graphics g, final int row, final int dx, final int dy, final short[][] frames, final int index,
                                              final boolean centered, final short skipX, final short skipY) {
        drawSpriteClipped(g, row, dx, dy, frames, index, centered, skipX, skipY, false);
    }

    /**
     * Each frame row is {sourceX, sourceY, width, height} within GameState.frameImages[row], and
     * the clip limits drawing to that region of the image. Example: spriteTable row 1 is 16x8 at
     * 175,98, so at dx 10, dy 20 the clip is 10,20 of 16x8 and the image's top-left goes to
     * -165,-78.
     */
    public final static void drawSpriteClipped(final Graphics g, final int row, int dx, int dy, final short[][] frames, final int index,
                                               final boolean centered, final short skipX, final short skipY, final boolean bottomLayer) {
        if (centered) {
            // Centring moves the top-left back by half the frame size, rounded down: a 17x35 frame
            // at 50,50 starts at 42,33.
            dx -= frames[index][2] >> 1;
            dy -= frames[index][3] >> 1;
        }
        // Width and height are stored one less because setClipRect adds one back, giving a clip of
        // exactly width-skipX by height-skipY.
        setRect(tmpRect, dx, dy, frames[index][2] - 1 - skipX, frames[index][3] - 1 - skipY);
        // Bottom-layer sprites are clipped so nothing is drawn below playHeight.
        if (bottomLayer && (tmpRect.y + tmpRect.height) > GameState.playHeight) {
            // Example: with playHeight 100, y 90 and height 15, the sum 105 exceeds 100, so height
            // becomes 10 and the clip, with its added pixel, covers rows 90 to 100.
            tmpRect.height = (short) (GameState.playHeight - tmpRect.y);
        }
        // The clip has to be in place before drawImage, or the whole frame image would be drawn
        // instead of one frame; it is left in place afterward.
        setClip(g, tmpRect);
        // Subtracting the source corner puts pixel (sourceX, sourceY) of the image at dx,dy.
        drawImageAt(g, GameState.frameImages[row], dx - frames[index][0], dy - frames[index][1]);
    }

    /**
     * Paints with the current colour; Graphics.fillRect covers exactly w by h pixels, unlike
     * drawRect, so no size adjustment is needed.
     */
    public final static void fillRect(final Graphics g, final short x, final short y, final short w, final short h) {
        g.fillRect(x + GameState.viewport.x, y + GameState.viewport.y, w, h);
    }

    /**
     * Paints r solid in color, covering exactly r.width by r.height.
     */
    public final static void drawRectColor(final Graphics g, final Rect r, final int color) {
        g.setColor(color);
        fillRect(g, r.x, r.y, r.width, r.height);
    }

    /**
     * Sets the clip to the whole viewport. clipRect takes the viewport's size with x and y zeroed,
     * and setClipRect adds the viewport origin back, so the clip starts at the viewport corner and
     * is one pixel wider and taller than the viewport. Nothing is drawn.
     */
    public final static void drawBackground(final Graphics g) {
        copyRect(clipRect, GameState.viewport);
        // Both must be zero because setClip adds the viewport offset itself; copying the viewport
        // origin would shift the clip twice.
        clipRect.x = (short) (clipRect.y = 0);
        setClip(g, clipRect);
    }

    public final static void setClip(final Graphics g, final Rect r) {
        setClipRect(g, r.x, r.y, r.width, r.height);
    }

    /**
     * Adds one to width and height so a rect kept in drawRect's convention clips the same pixels
     * its outline covers; a 15x15 request clips 16x16.
     */
    public final static void setClipRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setClip(x + GameState.viewport.x, y + GameState.viewport.y, w + 1, h + 1);
    }

    /**
     * A zero inset copies every field of src into dst.
     */
    public final static void copyRect(final Rect dst, final Rect src) {
        insetRectXY(dst, src, 0, 0);
    }

    /**
     * Shrinks by amount on every side: src 10,10,50,30 with amount 2 gives 12,12,46,26, and a
     * negative amount grows it.
     */
    public final static void insetRect(final Rect dst, final Rect src, final int amount) {
        insetRectXY(dst, src, amount, amount);
    }

    /**
     * Moves the origin in by dx,dy and reduces each size by twice that, so the centre stays put;
     * results are cast to short.
     */
    public final static void insetRectXY(final Rect dst, final Rect src, final int dx, final int dy) {
        dst.x = (short) (src.x + dx);
        dst.y = (short) (src.y + dy);
        dst.width = (short) (src.width - 2 * dx);
        dst.height = (short) (src.height - 2 * dy);
    }

    /**
     * Any exception from Image.createImage, such as an IOException for a missing resource, is
     * swallowed and null is returned instead.
     */
    public final static Image loadImage(final String resource) {
        Image img = null;
        try {
            img = Image.createImage(resource);
        } catch (final Exception ignored) {
        }
        return img;
    }

    /**
     * rx and ry are the corner arc width and height, given as bytes; drawPanel passes 2 for both.
     */
    public final static void fillRoundRect(final Graphics g, final short x, final short y, final short w, final short h, final int color, final byte rx, final byte ry) {
        g.setColor(color);
        g.fillRoundRect(x + GameState.viewport.x, y + GameState.viewport.y, w, h, rx, ry);
    }

    /**
     * Outline form, which like drawRect covers w+1 by h+1 pixels.
     */
    public final static void drawRoundRect(final Graphics g, final short x, final short y, final short w, final short h, final int color, final byte rx, final byte ry) {
        g.setColor(color);
        g.drawRoundRect(x + GameState.viewport.x, y + GameState.viewport.y, w, h, rx, ry);
    }

    /**
     * Splits seconds into the four digits of mm:ss in buf[0] to buf[3], so buf needs at least four
     * entries. 125 gives 2 minutes and 5 seconds, stored as {0,2,0,5}. From 6000 seconds on,
     * minutes reach 100 and buf[0] holds 10 or more rather than one digit.
     */
    public final static void formatTime(final byte[] buf, final int seconds) {
        final int secs = seconds % 60;
        final int mins = seconds / 60;
        buf[0] = (byte) (mins / 10);
        buf[1] = (byte) (mins % 10);
        buf[2] = (byte) (secs / 10);
        buf[3] = (byte) (secs % 10);
    }

    /**
     * Fills a 10-pixel bar along the bottom of the viewport and draws up to three command labels
     * in white inside it. The clip is left on the bar, with its extra pixel, so the labels cannot
     * spill outside.
     */
    public final static void drawStatusBar(final Graphics g, final byte leftCmd, final byte rightCmd, final byte centerCmd) {
        // x 0 and the full viewport width make the bar span the whole screen width, with its top
        // 10 pixels above the viewport's bottom.
        setRect(clipRect, 0, GameState.viewport.height - 10, GameState.viewport.width, 10);
        setClip(g, clipRect);
        // screenId 3 or 13 gets one bar colour, every other screen the other.
        drawRectColor(g, clipRect, (GameState.screenId == 3 || GameState.screenId == 13) ? 0x282828 : 0xff6801);
        byte[] cmds = {leftCmd, rightCmd, centerCmd};
        g.setColor(0xffffff);
        // The slots take drawSoftKeys' positions in turn, so rightCmd is drawn at the centre,
        // under key 5, and centerCmd at the right edge, over the soft key -7 that backs out.
        for (byte i = 0; i < 3; i++) {
            // Labels sit 2 pixels below the top of the bar.
            drawSoftKeys(g, i, cmds[i], (short) (clipRect.y + 2));
        }
    }

    /**
     * Command 0 or less draws nothing; values 1 to 4 select OK, SKIP, BACK or CLR. For command 4
     * the x is further reduced by 12 times what GameState.boolToByte returns for true.
     */
    public final static void drawSoftKeys(final Graphics g, final byte index, final byte command, final short y) {
        // Slot 0 is at x 1, slot 1 at scrollX-8 and slot 2 at viewport width minus 26, leaving
        // room for a 4-character, 24-pixel label plus 2. The array is rebuilt on each call, so
        // slot 1 always follows the current scrollX.
        short[] positions = {1, (short) (GameState.scrollX - 8), (short) (GameState.viewport.width - 24 - 2)};
        String[] labels = {"OK", "SKIP", "BACK", "CLR"};
        if (command > 0) {
            drawText(g,
                    (short) (positions[index] - GameState.boolToByte(command == 4) * 12),
                    y,
                    labels[command - 1]);
        }
    }

    /**
     * Frame rectangles for the shared frame images, each row {sourceX, sourceY, width, height} as
     * drawSpriteClipped reads them. Rows are addressed by index, so inserting or reordering one
     * shifts every later index, including the 160 to 212 range that drawText uses for characters.
     */
    public final static short[][] spriteTable =
            {
                    {
                            146,
                            107,
                            17,
                            26
                    },
                    {
                            175,
                            98,
                            16,
                            8
                    },
                    {
                            110,
                            37,
                            17,
                            35
                    },
                    {
                            67,
                            37,
                            13,
                            35
                    },
                    {
                            81,
                            72,
                            13,
                            35
                    },
                    {
                            20,
                            37,
                            17,
                            34
                    },
                    {
                            0,
                            73,
                            17,
                            35
                    },
                    {
                            110,
                            108,
                            17,
                            30
                    },
                    {
                            0,
                            108,
                            21,
                            33
                    },
                    {
                            39,
                            72,
                            29,
                            35
                    },
                    {
                            144,
                            37,
                            16,
                            35
                    },
                    {
                            94,
                            72,
                            14,
                            35
                    },
                    {
                            108,
                            72,
                            13,
                            35
                    },
                    {
                            121,
                            72,
                            19,
                            35
                    },
                    {
                            140,
                            72,
                            16,
                            35
                    },
                    {
                            38,
                            108,
                            19,
                            33
                    },
                    {
                            35,
                            0,
                            29,
                            37
                    },
                    {
                            128,
                            37,
                            16,
                            35
                    },
                    {
                            96,
                            37,
                            14,
                            35
                    },
                    {
                            180,
                            106,
                            13,
                            35
                    },
                    {
                            156,
                            72,
                            19,
                            35
                    },
                    {
                            160,
                            37,
                            16,
                            35
                    },
                    {
                            78,
                            108,
                            19,
                            33
                    },
                    {
                            64,
                            0,
                            29,
                            37
                    },
                    {
                            80,
                            37,
                            16,
                            35
                    },
                    {
                            37,
                            37,
                            13,
                            35
                    },
                    {
                            68,
                            72,
                            13,
                            35
                    },
                    {
                            21,
                            107,
                            17,
                            34
                    },
                    {
                            50,
                            37,
                            17,
                            35
                    },
                    {
                            163,
                            107,
                            17,
                            27
                    },
                    {
                            17,
                            72,
                            22,
                            35
                    },
                    {
                            0,
                            37,
                            20,
                            35
                    },
                    {
                            97,
                            108,
                            13,
                            32
                    },
                    {
                            127,
                            107,
                            19,
                            27
                    },
                    {
                            93,
                            0,
                            8,
                            8
                    },
                    {
                            101,
                            0,
                            8,
                            8
                    },
                    {
                            169,
                            0,
                            20,
                            37
                    },
                    {
                            175,
                            72,
                            17,
                            26
                    },
                    {
                            57,
                            108,
                            21,
                            33
                    },
                    {
                            0,
                            0,
                            35,
                            37
                    },
                    {
                            142,
                            134,
                            6,
                            7
                    },
                    {
                            156,
                            133,
                            7,
                            7
                    },
                    {
                            149,
                            133,
                            7,
                            7
                    },
                    {
                            94,
                            0,
                            16,
                            16
                    },
                    {
                            94,
                            16,
                            16,
                            16
                    },
                    {
                            0,
                            0,
                            16,
                            32
                    },
                    {
                            16,
                            0,
                            16,
                            32
                    },
                    {
                            110,
                            0,
                            16,
                            16
                    },
                    {
                            110,
                            16,
                            16,
                            16
                    },
                    {
                            32,
                            0,
                            15,
                            32
                    },
                    {
                            47,
                            0,
                            15,
                            32
                    },
                    {
                            125,
                            0,
                            16,
                            16
                    },
                    {
                            125,
                            16,
                            16,
                            16
                    },
                    {
                            62,
                            0,
                            16,
                            32
                    },
                    {
                            78,
                            0,
                            16,
                            32
                    },
                    {
                            226,
                            88,
                            8,
                            5
                    },
                    {
                            213,
                            88,
                            13,
                            5
                    },
                    {
                            291,
                            39,
                            4,
                            7
                    },
                    {
                            291,
                            46,
                            4,
                            7
                    },
                    {
                            291,
                            53,
                            4,
                            7
                    },
                    {
                            291,
                            60,
                            4,
                            7
                    },
                    {
                            291,
                            67,
                            4,
                            7
                    },
                    {
                            291,
                            74,
                            4,
                            7
                    },
                    {
                            291,
                            81,
                            4,
                            7
                    },
                    {
                            291,
                            88,
                            4,
                            7
                    },
                    {
                            291,
                            95,
                            4,
                            7
                    },
                    {
                            291,
                            102,
                            4,
                            7
                    },
                    {
                            291,
                            32,
                            4,
                            7
                    },
                    {
                            291,
                            25,
                            4,
                            7
                    },
                    {
                            269,
                            62,
                            10,
                            12
                    },
                    {
                            278,
                            33,
                            12,
                            11
                    },
                    {
                            250,
                            31,
                            7,
                            18
                    },
                    {
                            114,
                            60,
                            11,
                            18
                    },
                    {
                            234,
                            75,
                            11,
                            18
                    },
                    {
                            125,
                            60,
                            10,
                            18
                    },
                    {
                            229,
                            59,
                            12,
                            16
                    },
                    {
                            278,
                            23,
                            12,
                            10
                    },
                    {
                            179,
                            76,
                            11,
                            16
                    },
                    {
                            168,
                            76,
                            11,
                            16
                    },
                    {
                            257,
                            56,
                            12,
                            15
                    },
                    {
                            226,
                            93,
                            13,
                            16
                    },
                    {
                            271,
                            0,
                            6,
                            7
                    },
                    {
                            271,
                            7,
                            6,
                            7
                    },
                    {
                            270,
                            14,
                            6,
                            7
                    },
                    {
                            270,
                            21,
                            6,
                            7
                    },
                    {
                            277,
                            0,
                            6,
                            7
                    },
                    {
                            283,
                            0,
                            6,
                            7
                    },
                    {
                            201,
                            100,
                            6,
                            7
                    },
                    {
                            178,
                            100,
                            6,
                            7
                    },
                    {
                            184,
                            100,
                            6,
                            7
                    },
                    {
                            190,
                            100,
                            6,
                            7
                    },
                    {
                            196,
                            100,
                            5,
                            7
                    },
                    {
                            213,
                            75,
                            21,
                            13
                    },
                    {
                            190,
                            76,
                            23,
                            15
                    },
                    {
                            195,
                            59,
                            22,
                            16
                    },
                    {
                            245,
                            74,
                            30,
                            35
                    },
                    {
                            130,
                            100,
                            24,
                            6
                    },
                    {
                            130,
                            94,
                            24,
                            6
                    },
                    {
                            154,
                            93,
                            24,
                            6
                    },
                    {
                            154,
                            99,
                            24,
                            6
                    },
                    {
                            46,
                            85,
                            6,
                            8
                    },
                    {
                            52,
                            85,
                            6,
                            8
                    },
                    {
                            58,
                            85,
                            6,
                            8
                    },
                    {
                            64,
                            85,
                            6,
                            8
                    },
                    {
                            70,
                            85,
                            6,
                            8
                    },
                    {
                            76,
                            85,
                            6,
                            8
                    },
                    {
                            3,
                            85,
                            43,
                            8
                    },
                    {
                            275,
                            83,
                            16,
                            26
                    },
                    {
                            0,
                            93,
                            32,
                            16
                    },
                    {
                            234,
                            32,
                            16,
                            26
                    },
                    {
                            64,
                            93,
                            32,
                            15
                    },
                    {
                            242,
                            0,
                            15,
                            31
                    },
                    {
                            188,
                            0,
                            16,
                            32
                    },
                    {
                            0,
                            32,
                            16,
                            30
                    },
                    {
                            227,
                            0,
                            15,
                            32
                    },
                    {
                            141,
                            0,
                            16,
                            32
                    },
                    {
                            32,
                            93,
                            32,
                            15
                    },
                    {
                            157,
                            0,
                            16,
                            32
                    },
                    {
                            173,
                            0,
                            15,
                            32
                    },
                    {
                            0,
                            0,
                            55,
                            50
                    },
                    {
                            0,
                            50,
                            55,
                            50
                    },
                    {
                            55,
                            0,
                            55,
                            50
                    },
                    {
                            55,
                            100,
                            55,
                            50
                    },
                    {
                            0,
                            100,
                            55,
                            50
                    },
                    {
                            55,
                            50,
                            55,
                            50
                    },
                    {
                            217,
                            59,
                            12,
                            15
                    },
                    {
                            155,
                            76,
                            13,
                            17
                    },
                    {
                            142,
                            76,
                            13,
                            17
                    },
                    {
                            277,
                            10,
                            10,
                            13
                    },
                    {
                            269,
                            28,
                            9,
                            10
                    },
                    {
                            179,
                            76,
                            9,
                            12
                    },
                    {
                            168,
                            76,
                            9,
                            12
                    },
                    {
                            257,
                            14,
                            13,
                            15
                    },
                    {
                            279,
                            55,
                            12,
                            14
                    },
                    {
                            279,
                            69,
                            12,
                            14
                    },
                    {
                            278,
                            44,
                            12,
                            11
                    },
                    {
                            109,
                            0,
                            16,
                            11
                    },
                    {
                            109,
                            11,
                            16,
                            11
                    },
                    {
                            109,
                            22,
                            16,
                            11
                    },
                    {
                            211,
                            93,
                            15,
                            15
                    },
                    {
                            58,
                            61,
                            24,
                            23
                    },
                    {
                            178,
                            32,
                            31,
                            27
                    },
                    {
                            209,
                            32,
                            25,
                            27
                    },
                    {
                            60,
                            32,
                            32,
                            28
                    },
                    {
                            219,
                            0,
                            8,
                            32
                    },
                    {
                            124,
                            32,
                            32,
                            28
                    },
                    {
                            212,
                            0,
                            7,
                            32
                    },
                    {
                            92,
                            32,
                            32,
                            28
                    },
                    {
                            204,
                            0,
                            8,
                            32
                    },
                    {
                            27,
                            32,
                            33,
                            29
                    },
                    {
                            82,
                            60,
                            32,
                            19
                    },
                    {
                            96,
                            94,
                            34,
                            13
                    },
                    {
                            204,
                            0,
                            11,
                            29
                    },
                    {
                            16,
                            32,
                            14,
                            14
                    },
                    {
                            178,
                            92,
                            29,
                            8
                    },
                    {
                            0,
                            62,
                            16,
                            15
                    },
                    {
                            150,
                            60,
                            15,
                            16
                    },
                    {
                            165,
                            60,
                            15,
                            16
                    },
                    {
                            180,
                            60,
                            15,
                            16
                    },
                    {
                            135,
                            60,
                            15,
                            16
                    },
                    {
                            125,
                            0,
                            5,
                            5
                    },
                    {
                            130,
                            0,
                            5,
                            5
                    },
                    {
                            135,
                            0,
                            5,
                            5
                    },
                    {
                            140,
                            0,
                            5,
                            5
                    },
                    {
                            145,
                            0,
                            5,
                            5
                    },
                    {
                            150,
                            0,
                            5,
                            5
                    },
                    {
                            155,
                            0,
                            5,
                            5
                    },
                    {
                            160,
                            0,
                            5,
                            5
                    },
                    {
                            125,
                            5,
                            5,
                            5
                    },
                    {
                            130,
                            5,
                            5,
                            5
                    },
                    {
                            135,
                            5,
                            5,
                            5
                    },
                    {
                            140,
                            5,
                            5,
                            5
                    },
                    {
                            145,
                            5,
                            5,
                            5
                    },
                    {
                            150,
                            5,
                            5,
                            5
                    },
                    {
                            155,
                            5,
                            5,
                            5
                    },
                    {
                            160,
                            5,
                            5,
                            5
                    },
                    {
                            125,
                            10,
                            5,
                            5
                    },
                    {
                            130,
                            10,
                            5,
                            5
                    },
                    {
                            135,
                            10,
                            5,
                            5
                    },
                    {
                            140,
                            10,
                            5,
                            5
                    },
                    {
                            145,
                            10,
                            5,
                            5
                    },
                    {
                            150,
                            10,
                            5,
                            5
                    },
                    {
                            155,
                            10,
                            5,
                            5
                    },
                    {
                            160,
                            10,
                            5,
                            5
                    },
                    {
                            125,
                            15,
                            5,
                            5
                    },
                    {
                            130,
                            15,
                            5,
                            5
                    },
                    {
                            135,
                            15,
                            5,
                            5
                    },
                    {
                            140,
                            15,
                            5,
                            5
                    },
                    {
                            145,
                            15,
                            5,
                            5
                    },
                    {
                            135,
                            25,
                            5,
                            5
                    },
                    {
                            125,
                            20,
                            5,
                            5
                    },
                    {
                            130,
                            20,
                            5,
                            5
                    },
                    {
                            135,
                            20,
                            5,
                            5
                    },
                    {
                            140,
                            20,
                            5,
                            5
                    },
                    {
                            145,
                            20,
                            5,
                            5
                    },
                    {
                            150,
                            20,
                            5,
                            5
                    },
                    {
                            155,
                            20,
                            5,
                            5
                    },
                    {
                            160,
                            20,
                            5,
                            5
                    },
                    {
                            125,
                            25,
                            5,
                            5
                    },
                    {
                            130,
                            25,
                            5,
                            5
                    },
                    {
                            140,
                            25,
                            5,
                            5
                    },
                    {
                            0,
                            0,
                            78,
                            15
                    },
                    {
                            150,
                            25,
                            5,
                            5
                    },
                    {
                            155,
                            25,
                            5,
                            5
                    },
                    {
                            150,
                            15,
                            5,
                            5
                    },
                    {
                            155,
                            15,
                            5,
                            5
                    },
                    {
                            160,
                            25,
                            5,
                            5
                    },
                    {
                            125,
                            30,
                            5,
                            5
                    },
                    {
                            145,
                            25,
                            5,
                            5
                    },
                    {
                            130,
                            30,
                            5,
                            5
                    },
                    {
                            135,
                            30,
                            5,
                            5
                    },
                    {
                            140,
                            30,
                            5,
                            5
                    },
                    {
                            145,
                            30,
                            5,
                            5
                    }
            };
}
