/*
 * Draws the game's non-play screens and overlays into one shared Graphics on the background image,
 * choosing what to draw from the static state byte. render gets that Graphics lazily through
 * ensureGraphics and fills the screen with colour 0 unless screenId is 1. It then draws the screen
 * for state, and after that a second layer picked by game.doorKeyCount; states with no case stop
 * before that layer. Most drawers write layout rectangles such as itemList, itemBox and healthBox
 * into GameData and reuse the static bounds Rect as scratch. All fields are static, so every
 * instance shares them.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
  public static Graphics graphics;
  /**
   * Scratch rectangle overwritten by nearly every drawer; its value lasts only until the next
   * setRect or copyRect on it.
   */
  public static Rect bounds = new Rect();
  /**
   * Read once when the class is initialised, so it keeps the GameController.player object present
   * at that moment.
   */
  public static GameData game = GameController.player;
  /**
   * Screen selector read by render and, through drawLevelNumber and drawMessageScreen, by
   * drawLabels.
   */
  public static byte state;
  /**
   * Viewport origin saved by setState while render draws at origin zero.
   */
  public static short savedX;
  public static short savedY;

  // Renders the given state with the viewport temporarily moved to the origin
  public final void setState(byte newState) {
    state = newState;
    // The origin is saved before being zeroed so the caller's position comes back after render,
    // including when render returns early for a state it has no case for.
    savedX = GameState.viewport.x;
    savedY = GameState.viewport.y;
    Rect viewport = GameState.viewport;
    GameState.viewport.y = 0;
    viewport.x = 0;
    render();
    GameState.viewport.x = savedX;
    GameState.viewport.y = savedY;
  }

  /**
   * The top bar is skipped only on screen 4.
   */
  public final void drawFrame() {
    game.drawFrame(graphics);
    DrawUtil.drawBackground(graphics);
    if (GameState.screenId != 4) {
      drawTopBar();
    }

  }

  /**
   * Draws the shared background frame, then the status panel, which also resets selectedItem and
   * lineLength.
   */
  public final void drawOverlay() {
    beginFrame();
    drawStatusBar();
  }

  /**
   * Centres a 120x60 notice panel on (scrollX, tileSize): the box starts 60 px left of and 30 px
   * above that point.
   */
  public final void drawInfoPanel() {
    beginFrame();
    DrawUtil.setRect(game.itemList, GameState.scrollX - 60,
        GameState.tileSize - 30, 120, 60);
    // drawPanel is given the copy in bounds, so itemList keeps the layout that the positions below
    // use.
    DrawUtil.copyRect(bounds, game.itemList);
    DrawUtil.drawPanel(graphics, bounds, 8158332, 2631720, 0,
        GameState.exiting);
    // The icon sits 16 px in from the left edge at the vertical middle, which is y + 30 for the 60
    // px box.
    DrawUtil.drawTileAligned(graphics, 3,
        game.itemList.x + 16,
        game.itemList.y + game.itemList.height / 2,
        game.noticeIcon, true);
    DrawUtil.drawTileAligned(graphics, 2,
        game.itemList.x + game.itemList.width - 12,
        game.itemList.y + game.itemList.height - 11, 138,
        true);
    // The bracketed title is centred 20 px above the middle, at y + 10 for this box.
    DrawUtil.drawTextCenter(graphics,
        game.itemList.x + (game.itemList.width >> 1),
        game.itemList.y + (game.itemList.height >> 1) - 20,
        new StringBuffer().append("[").append(game.messages[game.noticeTitle])
            .append("]").toString());
    GameState.splitLabel(game.messages[game.noticeText], 13);

    // Two fixed lines, messages 58 and 59, 10 px apart from y + 24 and indented 35 px, past the
    // icon.
    for (byte i = 0; i < 2; ++i) {
      DrawUtil.drawText(graphics, game.itemList.x + 35,
          game.itemList.y + 24 + i * 10, game.messages[58 + i]);
    }

  }

  /**
   * Draws the map overview panel: a 120x59 box with a legend strip on its right and a tab above
   * it.
   */
  public final void drawOptions() {
    beginFrame();
    DrawUtil.setRect(game.itemList, GameState.scrollX - 60,
        GameState.tileSize - 29, 120, 59);
    // The legend strip is the rightmost 53 px, starting one px below the top, which leaves 67 px
    // for the map.
    DrawUtil
        .setRect(DrawUtil.tmpRect,
            game.itemList.x + game.itemList.width - 53,
            game.itemList.y + 1, 53,
            game.itemList.height - 1);
    DrawUtil.drawPanel(graphics, DrawUtil.tmpRect, 0, 2631720, 8158332,
        GameState.exiting);
    DrawUtil.drawBox(graphics, game.itemList, 16777215);

    // Three 8x8 swatches 20 px apart; their colours equal the map colours for person, clue and
    // other nonzero tiles, and they are labelled by messages 21 to 23.
    for (byte i = 0; i < 3; ++i) {
      DrawUtil.setRect(DrawUtil.tmpRect,
          game.itemList.x + game.itemList.width - 50,
          game.itemList.y + i * 20 + 6, 8, 8);
      DrawUtil.setClip(graphics, DrawUtil.tmpRect);
      DrawUtil.drawRectColor(graphics, DrawUtil.tmpRect,
          i == 1 ? 55321 : (i == 2 ? 9939138 : 16711680));
      // Moving x by 12 and y by -2 before adding 3 places each label 12 px right of its swatch and
      // 1 px below the swatch top.
      DrawUtil.tmpRect.x += 12;
      DrawUtil.tmpRect.y -= 2;
      DrawUtil.drawText(graphics, DrawUtil.tmpRect.x, DrawUtil.tmpRect.y + 3,
          game.messages[21 + i]);
    }

    // A 42x8 tab sits directly above the panel's top edge.
    DrawUtil.setRect(bounds, game.itemList.x, game.itemList.y - 8, 42, 8);
    DrawUtil.drawBox(graphics, bounds, 16777215);
    DrawUtil.drawTile(graphics, 3, bounds.x, bounds.y, 106);
    DrawUtil.drawBackground(graphics);
    int color = 0;
    // Ordinary tiles show only from drawX - lastDir/3 to drawX + lastDir + lastDir/3, and likewise
    // for rows with lastAction; e.g. drawX 10 and lastDir 9 give columns 7 to 22. The results are
    // narrowed to byte.
    byte minX = (byte) (game.drawX - GameState.lastDir / 3);
    byte maxX = (byte) (game.drawX + GameState.lastDir + GameState.lastDir / 3);
    byte minY = (byte) (game.drawY - GameState.lastAction / 3);
    byte maxY = (byte) (game.drawY + GameState.lastAction
        + GameState.lastAction / 3);

    // Map overview: one 4x4 cell per tile of the 32x28 map
    for (short row = 0; row < 28; ++row) {
      for (short col = 0; col < 32; ++col) {
        // Cells start at 2*col + 1 and are 4 px wide, so neighbours overlap by 2 px and the later
        // cell paints over; col 31 ends one px short of the legend strip, and row 27 ends at y +
        // 58, inside the 59 px height.
        DrawUtil.setRect(DrawUtil.tmpRect,
            game.itemList.x + (col + 1) * 2 - 1,
            game.itemList.y + (row + 1) * 2 - 1, 4,
            4);
        // The colour resets for each cell so that cells outside the window don't keep the previous
        // cell's colour.
        color = 0;
        // The level index passed is needsReload minus one.
        byte tile = game.spriteRenderer.getTileCount(GameState.needsReload - 1,
            col, row);
        // Person and clue colours show everywhere; other tiles only inside the window or while
        // isDrawing is set.
        if (game.spriteRenderer.isPersonType(tile)) {
          color = 16711680;
        } else if (game.spriteRenderer.isClueType(tile)) {
          color = 55321;
        } else if (game.isDrawing
            || (col >= minX && col <= maxX && row >= minY && row <= maxY)) {
          if (tile > 0) {
            color = 9939138;
          } else if (game.spriteRenderer.isSolid(GameState.needsReload - 1,
              col, row)) {
            color = 2492725;
          } else if (game.spriteRenderer.getTileType(GameState.needsReload - 1,
              col, row) > 0) {
            color = 13417216;
          } else {
            color = 8158332;
          }
        }

        DrawUtil.drawRectColor(graphics, DrawUtil.tmpRect, color);
      }
    }

  }

  /**
   * The renderer's Graphics is pointed at this one for the overlay, the arrows (only when stage >
   * 0) and the layers, then restored so the renderer's own target is unchanged afterwards.
   */
  public final void beginFrame() {
    Graphics savedGraphics = GameController2.renderer.graphics;
    GameController2.renderer.graphics = graphics;
    game.drawOverlay(graphics);
    if (game.stage > 0) {
      GameController2.renderer.drawArrows();
    }

    GameController.stage.drawLayers();
    GameController2.renderer.graphics = savedGraphics;
    DrawUtil.drawBackground(graphics);
  }

  public final void drawCard() {
    beginFrame();
    drawCardPanel(graphics);
  }

  /**
   * Lays out a 98x78 card panel centred on (scrollX, tileSize), with three tabs drawn before it.
   */
  public final void drawCardPanel(Graphics g) {
    DrawUtil.setRect(game.itemList, GameState.scrollX - 49,
        GameState.tileSize - 39, 98, 78);

    for (byte i = 0; i < 3; ++i) {
      DrawUtil.drawBackground(g);
      GameController2.renderer.drawTab(g, i, false);
    }

    DrawUtil.drawBackground(g);
    DrawUtil.copyRect(bounds, game.itemList);
    DrawUtil.drawPanel(g, bounds, 8158332, 2631720, 2631720, false);
    // bounds then moves to just below the panel, y + 78, becoming a 17 px strip of the same width.
    bounds.y += bounds.height;
    bounds.height = 17;
    DrawUtil.drawPanel(g, bounds, 8158332, 0, 0, GameState.exiting);
  }

  /**
   * Lays out the bar across the bottom 22 px of the viewport and stores its boxes in GameData:
   * stockBox, itemBox, personBox, timeBox and healthBox.
   */
  public final void drawTopBar() {
    short leftSplit = (short) (GameState.viewport.width / 4);
    // With width 176, leftSplit is 44 and rightSplit 96, as integer division drops the fraction of
    // 96.8.
    short rightSplit = (short) (GameState.viewport.width * 11 / 20);
    short barY = (short) (GameState.viewport.height - 16);
    int lightColor = 8158332;
    int darkColor = 2631720;
    int edgeColor = 2631720;
    DrawUtil.setRect(bounds, 0, barY - 6, GameState.viewport.width,
        12);
    DrawUtil.drawRectColor(graphics, bounds, darkColor);
    DrawUtil.setRect(bounds, -1, barY - 6, 20, 12);
    DrawUtil.setRect(game.stockBox, bounds.x + 2,
        bounds.y + 1, 15, 20);
    DrawUtil.drawPanel(graphics, bounds, lightColor, darkColor, edgeColor, false);
    DrawUtil.setRect(bounds, -1, barY + 2, leftSplit + 2,
        14);
    // itemBox takes the left section after its first 2/5; for width 176 the section is 46 wide,
    // giving x 19 and width 23.
    DrawUtil.setRect(game.itemBox,
        bounds.x + 2 + bounds.width * 2 / 5,
        bounds.y + 3,
        bounds.width - bounds.width * 2 / 5 - 5, 10);
    DrawUtil.drawPanel(graphics, bounds, lightColor, darkColor, edgeColor, false);
    DrawUtil.setRect(bounds, leftSplit, barY + 2,
        rightSplit - leftSplit + 1, 14);
    DrawUtil.drawPanel(graphics, bounds, lightColor, darkColor, edgeColor, false);
    // For width 176 the middle section is 53 wide, so personBox starts at 44 + 21 = 65 with width
    // 29.
    DrawUtil.setRect(game.personBox,
        bounds.x + bounds.width * 2 / 5,
        bounds.y + 3,
        bounds.width - bounds.width * 2 / 5 - 3, 10);
    DrawUtil.setRect(bounds, rightSplit, barY + 2,
        GameState.viewport.width - rightSplit + 1, 14);
    DrawUtil.drawPanel(graphics, bounds, lightColor, darkColor, edgeColor, false);
    // timeBox is placed 23 px left of the midpoint of the right section's last 3/5; for width 176
    // that is 96 + 32 + 24 - 23 = 129.
    DrawUtil.setRect(game.timeBox, bounds.x + bounds.width * 2 / 5
        + (bounds.width - bounds.width * 2 / 5) / 2 - 23,
        bounds.y + 3, 39, 10);
    DrawUtil.setRect(bounds, 0, barY + 2, 18,
        2);
    DrawUtil.drawRectColor(graphics, bounds, darkColor);
    DrawUtil.drawVerticalEdges(graphics, bounds, lightColor);
    // The strip runs from x 27 to 15 px short of the right edge, e.g. 134 px wide for width 176.
    DrawUtil.setRect(bounds, 27, barY - 5,
        GameState.viewport.width - 42, 7);
    // healthBox is set to the thin strip above the bar after the earlier bounds have been drawn.
    DrawUtil.copyRect(game.healthBox, bounds);
    graphics.setColor(0);
    DrawUtil.drawLineAt(graphics, 0, barY - 6, GameState.viewport.width, barY - 6);
    // Tiles 55 and 56 cap the strip's two ends; tiles 69 and 70 sit left of personBox and timeBox.
    DrawUtil.drawTile(graphics, 3, bounds.x - 8, barY - 5, 55);
    DrawUtil.drawTile(graphics, 3, GameState.viewport.width - 14, barY - 5, 56);
    DrawUtil.drawTile(graphics, 3, game.personBox.x - 12, game.personBox.y - 3, 69);
    DrawUtil.drawTile(graphics, 3, game.timeBox.x - 14, game.personBox.y - 2, 70);
  }

  /**
   * A 48 px panel with 6 px side margins whose top is 72 px above the viewport bottom; itemList is
   * inset inside it, and lineLength allows one character per 6 px of its width.
   */
  public final void drawStatusBar() {
    DrawUtil.setRect(bounds, 6, GameState.viewport.height
        - 60 - 10 - 2, GameState.viewport.width - 12, 48);
    DrawUtil.insetRectXY(game.itemList, bounds, 8, 2);
    DrawUtil.drawPanel(graphics, bounds, 8158332, 2631720, 0, GameState.exiting);
    game.selectedItem = 2;
    game.lineLength = (byte) (game.itemList.width / 6);
  }

  /**
   * The third status argument is 0 when blueCardCount is 31, otherwise 2.
   */
  public final void drawDialogScreen() {
    ScreenDrawer.drawDialog();
    DrawUtil.drawStatusBar(graphics, (byte) 0, (byte) 1, (byte) (game.blueCardCount == 31 ? 0 : 2));
  }

  public final void drawMainMenu() {
    DrawUtil.drawBackground(graphics);
    drawFrame();

    // Six tiles 14 px apart, starting 30 px left of scrollX; the first three use 18, the rest 11.
    for (byte i = 0; i < 6; i++) {
      DrawUtil.drawTileAligned(graphics, 2, GameState.scrollX + i * 14 - 30,
          GameState.tileSize - 20, i < 3 ? 18 : 11, true);
    }

    DrawUtil.drawBackground(graphics);
    drawStatusBar();
    // The third argument is 3 only when blueCardCount is 22.
    DrawUtil.drawStatusBar(graphics, (byte) 0, (byte) 1,
        (byte) (game.blueCardCount == 22 ? 3 : 0));
  }

  public final void drawHelpScreen() {
    ScreenDrawer.drawPanel();
  }

  /**
   * Shows a bracketed heading for the state and lays out itemList for text below it.
   */
  public final void drawLevelNumber() {
    byte i;
    byte b;
    // State 30 draws no status bar; otherwise the second argument is 0 only for states 26 and 27,
    // and the third is 0 for states 28 and 29, else 3.
    if (state != 30) {
      DrawUtil.drawStatusBar(graphics, (byte) 0,
          (byte) (state == 28 ? 1 :
              (state >= 26 && state <= 27 ? 0 : 1)),
          (byte) (state == 28 || state == 29 ? 0 : 3));
    }

    // The rows take six tenths of the viewport's 8 px lines; height 208 gives 26 * 6 / 10 = 15
    // rows, a 150 px list starting 80 px above tileSize.
    game.selectedItem = (byte) (GameState.viewport.height / 8 * 6 / 10);
    DrawUtil.setRect(game.itemList, GameState.scrollX - 60,
        GameState.tileSize - (game.selectedItem + 1) * 10 / 2,
        120, game.selectedItem * 10);

    // Determine level message index
    i = (byte) ((b = (byte) (state - 3)) == 15 ? 46 :
            (b == 17 ? 31 :
                (b == 35 ? 60 :
                    (b == 34 ? 20 :
                        (b == 33 ? 20 :
                            (b == 32 ? 59 :
                                (b == 30 ? 60 :
                                    (b == 31 ? 28 :
                                        (b == 29 || b == 16 ? 55 :
                                            (b == 27 || b == 25 ? 52 :
                                                (b >= 23 && b <= 26 ? b + 29 :
                                                    (b == 8 ? 30 :
                                                        (b <= 16 ? b + 27 : b + 26)))))))))))));
    GameState.font.stringWidth(game.messages[i]);
    graphics.setColor(16777215);
    int offsetX = 0;
    int offsetY = 0;

    // The message index i comes from b = state - 3: state 20 gives b 17 and message 31, state 27
    // gives b 24 and message 53, and state 11 gives b 8 and message 30.
    StringBuffer sb = new StringBuffer("[ ");
    sb.append(game.messages[i]).append(" ]");
    String labelText = sb.toString();
    int labelColor = 4737096;

    DrawUtil.drawLabel(graphics, GameState.scrollX, game.itemList.y, labelText, labelColor);

    // Only state 11 (b 8) draws the label block under the heading; the others give up two rows and
    // shift the list 10 px down.
    if (b == 8) {
      drawLabels(graphics, state);
    } else {
      game.selectedItem -= 2;
      game.lineLength = (byte) (game.itemList.width / 6);
      game.itemList.y += 10;
    }
  }

  public final void drawMessageScreen() {
    ScreenDrawer.redrawGrid();
    DrawUtil.drawBackground(graphics);
    // A box inset 10 px from the viewport, and a panel a further 18 and 14 px in, hold the labels.
    DrawUtil.insetRect(bounds, GameState.viewport, 10);
    DrawUtil.drawBox(graphics, bounds, 0);
    DrawUtil.insetRectXY(game.itemList, bounds, 18, 14);
    DrawUtil.drawPanel(graphics, game.itemList, 8158332, 8158332,
        2631720, GameState.exiting);
    drawLabels(graphics, state);
  }

  /**
   * Draws count centred lines of messages down itemList, one row each, and on screen 8 a value
   * column beside them.
   */
  public final void drawLabels(Graphics g, byte screen) {
    int firstMessage = 28;
    int count = 6;
    // The default is messages 28 to 33; screens 25, 34 and 11 pick other ranges, and screen 11
    // also moves the list down by a fifth of its height plus 1.
    if (screen != 5) {
      if (screen == 25) {
        firstMessage = 51;
        count = 5;
      } else if (screen == 34) {
        firstMessage = 71;
        count = 3;
      } else if (screen == 11) {
        firstMessage = 48;
        count = 2;
        game.itemList.y += game.itemList.height / 5 + 1;
      }
    }

    // The row pitch, kept in playerX, divides the height by count, or by 6 when count is under 5;
    // e.g. height 100 and count 6 give 15.
    game.playerX = (byte) (game.itemList.height
        / (count < 5 ? 6 : count) - 1);

    for (byte line = 0; line < count; line++) {
      byte message = (byte) (screen == 34 && line == 2 ? 54
          : screen == 5 && line >= 4 ? line + 41 : line + firstMessage);
      if (screen == 25 && line >= 1) {
        if (line == 1) {
          message = (byte) (GameState.currentLevel == 6 ? 73 : 52);
        } else {
          message = (byte) (line == 4 ? 53 : line == 3 ? 30 : 31);
        }
      }

      // Each line is centred on the middle of its row, 30 px left of scrollX on screen 11.
      DrawUtil.drawTextCenter(g, GameState.scrollX - GameState.boolToByte(screen == 11) * 30,
          game.itemList.y + line * game.playerX + (game.playerX >> 1), game.messages[message]);
      if (GameState.screenId == 8) {
        DrawUtil.drawText(g, game.itemList.x + game.itemList.width - 24,
            game.itemList.y + line * game.playerX + (game.playerX >> 1),
            line == 1 ? new StringBuffer().append(GameState.gameSpeed + 1).append("/6").toString()
                : GameState.soundEnabled ? "ON" : "OFF");
      }
    }
  }

  public final void ensureGraphics() {
    // Created only once; bindGraphics runs at the same moment so that ScreenDrawer gets its buffer
    // together with this one.
    if (graphics == null) {
      graphics = GameState.backgroundImage.getGraphics();
      ScreenDrawer.bindGraphics();
    }

  }

  public final void render() {
    ensureGraphics();
    DrawUtil.drawBackground(graphics);
    if (GameState.screenId != 1) {
      graphics.setColor(0);
      // Width and height take screenWidth and screenHeight here.
      graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    // States without a case return here, so no second layer is drawn for them.
    switch (state) {
      case 0:
        drawHelpScreen();
        break;
      case 1:
        if (game.doorKeyCount != 0 && game.previousMode == 0
            && !GameState.needsRedraw) {
          // State 1 skips the frame, and still draws the overlay, while door keys are held, no
          // cards are held and no redraw is asked for.
          break;
        }

        drawFrame();
        break;
      case 5:
      case 17:
      case 25:
      case 34:
        drawMessageScreen();
        break;
      case 6:
      case 16:
        drawDialogScreen();
        break;
      case 7:
        drawMainMenu();
        break;
      case 11:
      case 18:
      case 19:
      case 20:
      case 22:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 33:
        drawLevelNumber();
        break;
      default:
        return;
    }

    // doorKeyCount 3 to 6 adds a second panel over the screen; other counts add nothing.
    switch (game.doorKeyCount) {
      case 3:
        drawCard();
        break;
      case 4:
        drawOptions();
        break;
      case 5:
        drawOverlay();
        break;
      case 6:
        drawInfoPanel();
    }

  }
}
