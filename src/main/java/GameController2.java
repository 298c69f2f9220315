/*
 * Runs the gameplay frame and its side screens on one shared GameData held in the static field
 * game, with the graphics and renderers also kept in statics. The constructor builds the animation
 * buffers once. After that, tick dispatches on game.doorKeyCount: mode 0 runs updateGame, and
 * modes 3 to 6 run updatePhase. A pending input code in game.hoseLevel is consumed by handleState
 * in play, and by handleEdit, handleIdle or handleReset in the other modes. Inventory lives in the
 * parallel arrays slotStatus (item code) and slotDelay (stock), limited to slotLimit entries. Most
 * methods index map layers with GameState.needsReload - 1, so startLevel must have set that floor
 * number first.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController2 {
    /**
     * Shared game state. The constructor points it at GameController.player, creating that object
     * first when it is null, so both classes work on one GameData.
     */
    public static GameData game;
    /**
     * Taken from GameController.graphics in the constructor. Every draw call in this class goes
     * through this reference.
     */
    public static Graphics graphics;
    /**
     * Created on first use by showDialog and kept for later frames.
     */
    public static Renderer screenRenderer;
    /**
     * Created only when still null, so later constructions reuse it. It is also handed to the
     * LevelLoader that becomes game.spriteRenderer.
     */
    public static HudRenderer renderer;
    
    /**
     * Each construction rebuilds all ChannelBuffer objects on game, even when the player data and
     * renderers already exist.
     */
    public GameController2() {
        if(GameController.player == null) {
            GameController.player = new GameData();
        }

        game = GameController.player;
        graphics = GameController.graphics;
        if(renderer == null) {
            renderer = new HudRenderer();
        }
        if(game.spriteRenderer == null) {
            game.spriteRenderer = new LevelLoader(renderer);
        }

        // Each four-entry array below is indexed by game.waterAmount, which handleState sets to a
        // direction from 0 to 3.
        game.activeFire = new ChannelBuffer(1);
        game.fireSlots = new ChannelBuffer[4];
        game.personSlots = new ChannelBuffer[4];
        game.doorSlots = new ChannelBuffer[4];
        game.itemSlots = new ChannelBuffer[4];
        game.exitSlots = new ChannelBuffer[4];
        game.hazardSlots = new ChannelBuffer[4];

        // The do/while is a counted loop. Passes with buffers from 0 to 3 fill the per-direction
        // arrays (the code after the if). The pass with buffers equal to 4 builds the single
        // buffers, loads their tile ids and returns.
        byte buffers = 0;

        do {
            if(buffers >= 4) {
                // Of the single buffers, only activePerson is enabled here. activeItem, activeDoor
                // and activeExit are built with their enabled flag untouched.
                game.activePerson = new ChannelBuffer(2);
                game.activePerson.enabled = true;
                game.activeItem = new ChannelBuffer(8);
                game.activeDoor = new ChannelBuffer(8);
                game.activeExit = new ChannelBuffer(2);

                TileDrawer tileDrawer;
                (tileDrawer = new TileDrawer()).drawColumns(game.activeExit, 0, 2, 34);
                tileDrawer.drawColumns(game.activeFire, 0, 1, 1);
                tileDrawer.drawColumns(game.activePerson, 0, 2, 30);

                byte slots;
                // Each activeItem cell gets 32 for even indexes and 33 for odd ones, plus 40 +
                // index. Example: cell 3 gets 33 and 43.
                for(slots = 0; slots < 8; ++slots) {
                    tileDrawer.drawColumn(game.activeItem, slots, 32 + GameState.boolToByte(GameState.isOdd(slots)), 40 + slots);
                }

                // Odd activeDoor cells get 33 twice. Even cells get 36 and 48.
                for(slots = 0; slots < 8; ++slots) {
                    tileDrawer.drawColumn(game.activeDoor, slots, GameState.isOdd(slots) ? 33 : 36, GameState.isOdd(slots) ? 33 : 48);
                }

                // One row per direction. Columns are used in order: 0 for fire, 1 and 2 for
                // person, 3 and 4 for door, 5 to 7 for item, 8 and 9 for exit, 10 and 11 for
                // hazard.
                byte tileIds[][] = {
                    {2, 3, 4, 5, 6, 7, 7, 2, 8, 2, 9, 2},
                    {24, 25, 26, 27, 28, 29, 29, 24, 36, 24, 37, 24},
                    {10, 11, 12, 13, 14, 38, 38, 10, 15, 10, 16, 10},
                    {17, 18, 19, 20, 21, 39, 39, 17, 22, 17, 23, 17}
                };

                // The variable buffers is reused as the direction counter here, because the
                // filling passes already ended at 4.
                for(buffers = 0; buffers < 4; ++buffers) {
                    tileDrawer.drawColumn(game.fireSlots[buffers], 0, tileIds[buffers][0], tileIds[buffers][0]);
                    tileDrawer.drawColumn(game.personSlots[buffers], 0, tileIds[buffers][1], tileIds[buffers][1]);
                    tileDrawer.drawColumn(game.personSlots[buffers], 1, tileIds[buffers][2], tileIds[buffers][2]);
                    tileDrawer.drawColumn(game.doorSlots[buffers], 0, tileIds[buffers][3], tileIds[buffers][3]);
                    tileDrawer.drawColumn(game.doorSlots[buffers], 1, tileIds[buffers][4], tileIds[buffers][4]);
                    // Rows 2 and 3 replace the first id of item cells 0 and 1: row 2 uses 0 and
                    // row 3 uses 37. Example: row 2, cell 0 is drawn with 0 and 38.
                    tileDrawer.drawColumn(game.itemSlots[buffers], 0, buffers == 3? 37 : buffers == 2? 0 : tileIds[buffers][5], tileIds[buffers][5]);
                    tileDrawer.drawColumn(game.itemSlots[buffers], 1, buffers == 3? 37 : buffers == 2? 0 : tileIds[buffers][6], tileIds[buffers][6]);
                    tileDrawer.drawColumn(game.itemSlots[buffers], 2, tileIds[buffers][7], tileIds[buffers][7]);
                    // Only row 1 changes the first id of exit cell 0 (to 38) and of hazard cell 0
                    // (to 39). The other rows use the table value twice.
                    tileDrawer.drawColumn(game.exitSlots[buffers], 0, buffers == 1? 38 : tileIds[buffers][8], tileIds[buffers][8]);
                    tileDrawer.drawColumn(game.exitSlots[buffers], 1, tileIds[buffers][9], tileIds[buffers][9]);
                    tileDrawer.drawColumn(game.hazardSlots[buffers], 0, buffers == 1? 39 : tileIds[buffers][10], tileIds[buffers][10]);
                    tileDrawer.drawColumn(game.hazardSlots[buffers], 1, tileIds[buffers][11], tileIds[buffers][11]);
                }

                return;
            }

            // Cell counts per direction: fire 1, person 2, door 2, item 3, exit 2, hazard 2. Only
            // fire, person and door are enabled.
            game.fireSlots[buffers] = new ChannelBuffer(1);
            game.fireSlots[buffers].enabled = true;
            game.personSlots[buffers] = new ChannelBuffer(2);
            game.personSlots[buffers].enabled = true;
            game.doorSlots[buffers] = new ChannelBuffer(2);
            game.doorSlots[buffers].enabled = true;
            game.itemSlots[buffers] = new ChannelBuffer(3);
            game.exitSlots[buffers] = new ChannelBuffer(2);
            game.hazardSlots[buffers] = new ChannelBuffer(2);
            ++buffers;
        } while(true);
    }

    /**
     * Takes a 1-based floor number. The layer index passed on is level - 1, which matches the
     * GameState.needsReload - 1 used by the other methods.
     */
    public final void startLevel(byte level) {
        // Clears the current hazard and the pending scroll requests, which updateTimers would
        // otherwise apply to the new floor.
        game.hazardCount = 0;
        game.medicineCount = 0;
        game.mapCount = 0;
        // The second argument compares the previous floor, still held in needsReload, with the new
        // one. It is true when moving to a lower floor, so this line must run before needsReload
        // is overwritten.
        game.spriteRenderer.setupLayer((byte)(level - 1), GameState.needsReload > level);
        GameState.needsReload = level;
        GameState.needsRedraw = true;

        game.spriteRenderer.checkFloorCleared();
    }

    /**
     * Acts on the row under GameState.cursorPos. Row 0 toggles sound, and row 1 steps gameSpeed by
     * kind within 0 to 5 through wrapValue. Any other row does nothing.
     */
    public final void handleKey(byte kind) {
        switch(GameState.cursorPos) {
        case 0:
            GameState.soundEnabled = GameState.not(GameState.soundEnabled);
            // The confirmation sound 7 plays only when sound has just been switched on.
            if(GameState.soundEnabled)
            {
                playSound(7);
            }
            GameState.needsRedraw = true;
            return;
        case 1:
            GameState.gameSpeed = (byte)GameState.wrapValue(GameState.gameSpeed, kind, 0, 5);
            GameState.needsRedraw = true;
            break;
        default:
            break;
        }

    }

    /**
     * Closes the reader and drops it, so the next openMenu builds a new TextResourceReader from
     * the current blueCardCount.
     */
    public final void releasePanel() {
        if(game.textReader != null) {
            game.textReader.close();
        }
        game.textReader = null;
    }

    /**
     * Always false, so the paused branch of updateFrame never returns early.
     */
    public final boolean canSkip() {
        return false;
    }

    /**
     * Draws a 120 by 80 panel centred on (scrollX, tileSize) and lists messages 32 to 36 as
     * choices numbered 1 to 5.
     */
    public final void drawPanel() {
        DrawUtil.drawBackground(graphics);
        DrawUtil.setRect(game.itemList, GameState.scrollX - 60, GameState.tileSize - 40, 120, 80);
        DrawUtil.drawPanel(graphics, game.itemList, 0, 0x8f0000, 0xff0000, false);
        graphics.setColor(0xffffff);

        byte index;
        for(index = 0; index < 5; ++index) {
            DrawUtil.drawText(graphics, game.itemList.x + 8, game.itemList.y + 8 + index * 10, (new StringBuffer().append(index + 1).append(".").append(game.messages[index + 32]).toString()));
        }

        if(game.hazardCount > 0) {
            // Shows the current choice again as "ok-[...]". Example: hazardCount 2 shows
            // messages[33], the same text as item 2 of the list.
            DrawUtil.drawTextCenter(graphics, GameState.scrollX, game.itemList.y + 70, (new StringBuffer().append("ok-[").append(game.messages[31 + game.hazardCount]).append("]").toString()));
        }
    }

    /**
     * Returns false when neither fire is latched nor the text has ended. Otherwise it sets
     * GameState.nextScreen from the current screen and returns true. Clearing stageNames first
     * makes the next openMenu read a new page.
     */
    public final boolean updateInput() {
        game.stageNames = null;
        GameState.advanceRequested = false;

        if(!GameState.fireLatched && !game.textEnded) {
            GameState.fireLatched = false;
            return false;
        }

        switch(GameState.screenId) {
        case 3: // '\003'
            GameState.nextScreen = 12;
            break;

        case 26: // '\032'
            GameState.nextScreen = 3;
            break;

        case 17: // '\021'
            GameState.nextScreen = (byte)(!game.inGame? 2 : 22);
            break;

        case 15: // '\017'
        case 16: // '\020'
        case 19: // '\023'
            GameState.nextScreen = 2;
            break;

        // Screen 4 is a step machine kept in blueCardCount. 20 draws the card panel and goes to
        // 21. 21 goes to 22, and 22 draws the choice panel and goes to 23. At 23, a confirmed
        // choice n (1 to 5) becomes 23 + n.
        case 4: // '\004'
            // Fire pressed while the choice panel is up (22 or 23) rewinds the machine to 20 and
            // returns at once.
            if(GameState.fireLatched && (game.blueCardCount == 22 || game.blueCardCount == 23)) {
                game.blueCardCount = 20;
                releasePanel();
                GameState.needsRedraw = true;
                GameState.fireLatched = false;
                return true;
            }

            if(game.blueCardCount == 20) {
                DrawUtil.drawBackground(graphics);
                Renderer.menu.drawCardPanel(graphics);
                renderer.drawTab(graphics, 2, true);
                renderer.drawInventory();
                // hazardCount is reset here because drawPanel and the step at 23 use it as the
                // selected choice number.
                game.hazardCount = 0;
                ++game.blueCardCount;
                GameState.fireLatched = false;
            } else
            if(game.blueCardCount == 21 || game.blueCardCount >= 24 && game.blueCardCount <= 28) {
                GameState.fireLatched = false;
                releasePanel();
                GameState.needsRedraw = true;
                if(game.blueCardCount == 21) {
                    ++game.blueCardCount;
                } else
                if(game.blueCardCount == 27) {
                    game.blueCardCount = 31;
                    GameState.nextScreen = 3;
                } else {
                    game.blueCardCount = 29;
                }
            } else
            if(game.blueCardCount == 22) {
                drawPanel();
                ++game.blueCardCount;
            } else
            if(game.blueCardCount == 23) {
                drawPanel();
                // Stays at 23 until a choice is set and fire is pressed. Example: choice 2 gives
                // blueCardCount 25.
                if(game.hazardCount > 0 && KeyChecks.isFire(GameState.controller)) {
                    game.blueCardCount = (byte)(23 + game.hazardCount);
                    releasePanel();
                    GameState.needsRedraw = true;
                }
                GameState.fireLatched = false;
            } else
            if(game.blueCardCount == 29) {
                GameState.nextScreen = 0;
            } else {
                GameState.nextScreen = 5;
            }
            break;

        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
            GameState.nextScreen = 22;
            break;

        case 29: // '\035'
            GameState.nextScreen = 1;
            break;

        case 30: // '\036'
            GameState.nextScreen = 5;
            break;

        case 13: // '\r'
            GameState.nextScreen = 1;
            break;
        }

        return true;
    }

    /**
     * Builds the reader on first use and resets the page state. Later it returns at once while
     * stageNames still holds the current page, so one page is read per request.
     */
    public final void openMenu(boolean fresh) {
        if(game.textReader == null) {
            game.textReader = new TextResourceReader(game.blueCardCount, game.lineLength);
            game.stageNames = null;
            game.textEnded = false;
            game.speaker = 0;
            game.showPageMark = false;
            game.pagesRead = 0;
            game.showAbout = false;
        }

        if(game.stageNames != null) {
            return;
        }

        // A status of 1 on the previous read set showAbout. That clears the speaker before the
        // next page is read.
        if(game.showAbout) {
            game.speaker = 0;
            game.showAbout = false;
        }

        // Reads up to selectedItem lines. A negative status marks the end of the text.
        game.stageNames = new String[game.selectedItem];
        byte status;

        if((status = game.textReader.readLines(game.stageNames, game.selectedItem, fresh)) < 0) {
            game.textEnded = true;
        } else
        if(status == 1) {
            game.showAbout = true;
        }

        // The page mark is turned on after the first page only when more text follows.
        if(game.pagesRead == 0 && !game.textEnded) {
            game.showPageMark = true;
        }

        ++game.pagesRead;

        // Keeps at least two frames of input delay after a page is shown.
        if(GameState.inputDelay < 2) {
            GameState.inputDelay = 2;
        }
    }

    /**
     * Speaker ids are 1 to 6 only. 0 means no speaker.
     */
    public final boolean isSpeaker(byte kind) {
        if(kind >= 1 && kind <= 6) {
            return true;
        }
        return false;
    }

    /**
     * Draws the lines of the current page in game.itemList. The first line on screen 4, or on
     * screen 1 in mode 5, can carry a speaker digit and is drawn under a name header.
     */
    public final void drawMenuItems() {
        for(byte idx = 0; idx < game.selectedItem; ++idx) {
            String text = game.stageNames[idx];

            if(((GameState.screenId == 1 && game.doorKeyCount == 5) || (GameState.screenId == 4)) && idx == 0) {
                    byte digit;

                    // An empty or missing first line ends the whole method, so neither the other
                    // lines nor the page mark are drawn.
                    if(game.stageNames[0] == null || game.stageNames[0].length() < 1) return;
                    // a leading digit '1'..'6' selects the speaker shown above the list
                    if(isSpeaker((byte)(digit = (byte)((game.stageNames[0].charAt(0) - 49) + 1)))) {
                        text = game.stageNames[idx].substring(1);
                        game.speaker = digit;
                    }
    
                    if(game.speaker > 0) {
                        DrawUtil.drawTile(graphics, 9, game.itemList.x, game.itemList.y - 52, 118 + game.speaker);
                    }

                    // The header uses messages[31 + speaker] for speakers 1 to 6, and messages[21]
                    // otherwise. Example: speaker 2 uses messages[33].
                    DrawUtil.drawText(graphics, game.itemList.x, game.itemList.y + 6, (new StringBuffer().append('[').append(game.messages[isSpeaker(game.speaker)? 31 + game.speaker : 21]).append(']').toString()));
            }

            // On screens 1 and 4 the selected line gets a trailing '=' on frames when blink is
            // set.
            if((GameState.screenId == 1 || GameState.screenId == 4) && idx == game.menuIndex && game.blink) {
                text = (new StringBuffer().append(text).append('=').toString());
            }

            if(GameState.screenId == 15 || GameState.screenId == 16 || GameState.screenId == 19 || GameState.screenId == 24) {
                DrawUtil.drawTextCenter(graphics, GameState.scrollX, game.itemList.y + (idx + 1) * 10, text);
            } else {
                DrawUtil.drawText(graphics, game.itemList.x, game.itemList.y + (idx + 1 + GameState.boolToByte(GameState.screenId == 1 || GameState.screenId == 4)) * 10, text);
            }
        }

        if(game.showPageMark && GameState.screenId != 1 && GameState.screenId != 4 && GameState.screenId != 3 && GameState.screenId != 13) {
            // Right-aligned below the last line. It shows messages[20] once the text has ended and
            // messages[44] while more follows.
            DrawUtil.drawTextRight(graphics, game.itemList.x + game.itemList.width, game.itemList.y + (game.selectedItem + 1) * 10, game.messages[game.textEnded? 20 : 44]);
        }
    }

    public final void renderFrame() {
        showDialog(0);
        ScreenDrawer.drawBanner();
    }

    /**
     * Counts calls in game.pressure and requests the next screen once the count has reached 10.
     * Screen 0 follows when blueCardCount is 31, and screen 13 otherwise.
     */
    public final void showMessage() {
        showDialog(9);
        if(game.pressure >= 10) {
            GameState.nextScreen = (byte)(game.blueCardCount != 31? 13 : 0);
        }
        ++game.pressure;
        // The text is messages[18] when blueCardCount is 31, and messages[38] otherwise.
        DrawUtil.drawTextCenter(graphics, GameState.scrollX, GameState.tileSize, game.messages[game.blueCardCount != 31? 38 : 18]);
    }

    /**
     * Highlights row cursorPos inside itemList, inset by 2 pixels, using game.playerX as the row
     * height. Example: cursorPos 2 and playerX 12 put the bar 24 pixels below the inset top.
     */
    public final void drawCursor() {
        showDialog(GameState.screenId + 3);

        if(GameState.screenId != 17)
        {
            DrawUtil.insetRectXY(DrawUtil.tmpRect, game.itemList, 2, 2);
            DrawUtil.tmpRect.y += (short)(GameState.cursorPos * game.playerX);
            DrawUtil.tmpRect.height = (short)game.playerX;
            DrawUtil.setClip(graphics, DrawUtil.tmpRect);
            DrawUtil.fillRectAt(graphics, DrawUtil.tmpRect);
        }
    }

    /**
     * Runs the text screens. Input may end the frame through updateInput. Otherwise the backdrop
     * is painted and the current page is read and drawn.
     */
    public final void updateFrame() {
        if(GameState.paused) {
            if(canSkip()) {
                return;
            }
        } else
        if(GameState.advanceRequested || GameState.fireLatched) {
            if(game.blueCardCount >= 24 && game.blueCardCount <= 29 && GameState.fireLatched) {
                GameState.fireLatched = false;
            }

            if(updateInput()) {
                return;
            }
        }

        // States 21 and 23 draw their own panels inside updateInput, so the backdrop and page are
        // skipped.
        if(game.blueCardCount == 21 || game.blueCardCount == 23) {
            return;
        }

        showDialog(GameState.screenId + 3);

        // State 29 forces the failure badge (state 3) so drawStatus shows its shaking frame.
        if(game.blueCardCount == 29) {
            game.redCardCount = 3;
            drawStatus();
        }

        // Screens 1 and 4 read with the fresh flag set.
        openMenu((GameState.screenId == 1) || (GameState.screenId == 4));
        drawMenuItems();
    }

    /**
     * Refills the 3 by 2 hit counters from fireStrength. The first index is the tile type minus 1,
     * and the second is 1 for a marked tile.
     */
    public final void resetCounters() {
        for(byte idx = 0; idx < 3; idx++) {
            for(byte sub = 0; sub < 2; sub++) {
                game.fireHitsLeft[idx][sub] = game.fireStrength[idx][sub];
	        }
        }
    }

    /**
     * x and y are screen pixels, and attackTile divides them by 16 to get a tile. itemTick is set
     * to 4 only after it has run out, so repeated targeting does not extend it.
     */
    public final void setTarget(int x, int y, byte mode) {
        game.sprayTarget.x = (short)x;
        game.sprayTarget.y = (short)y;

        if(game.itemTick <= 0) {
            game.itemTick = 4;
        }

        if(mode == 2) {
            attackTile();
        }
    }

    public final void attackTile() {
	// A target of fire kind targetFireKind is blocked unless it matches the slot's item: item 1
	// needs kind 1, item 2 must not meet kind 3, and item 3 must not meet kind 2. Otherwise a refusal
	// transition plays.
	if((game.slotStatus[game.currentSlot] != 1 || game.targetFireKind == 1) && (game.slotStatus[game.currentSlot] != 2 || game.targetFireKind != 3) && (game.slotStatus[game.currentSlot] != 3 || game.targetFireKind != 2)) {
            int tx, ty;
            // The map tile is the pixel position divided by 16 plus the view offset. Example:
            // sprayTarget.x 40 and drawX 3 give tx 5.
            boolean marked = game.spriteRenderer.isTileMarked(GameState.needsReload - 1, tx = game.sprayTarget.x / 16 + game.drawX, ty = game.sprayTarget.y / 16 + game.drawY);
            // One hit is taken from the counter for this tile's type and marked state. The counter
            // is then read back as remaining.
            byte remaining = --game.fireHitsLeft[game.spriteRenderer.getTileType(GameState.needsReload - 1, tx, ty) - 1][GameState.boolToByte(marked)];

            // Places the progress bar that drawWorld draws: 14 by 3 pixels on the tile's column,
            // 10 pixels above the tile, and 10 more when the tile is marked.
            DrawUtil.setRect(game.inventory, game.sprayTarget.x / 16 * 16, game.sprayTarget.y / 16 * 16 - 10 - 10 * GameState.boolToByte(marked), 14, 3);

            // drawWorld makes the red part elapsedTime + itemTick wide. cursorIndex 4 keeps the
            // bar up for up to four frames.
            game.elapsedTime = (short)(marked? 7 : 2);
            game.cursorIndex = 4;

            // A counter reaching zero first clears the mark on a marked tile, and only then
            // removes the tile. After that all counters are reloaded from fireStrength.
            if(remaining <= 0) {
                if(marked) {
                    // Sound 10 is skipped while hazard 10 runs or while a result state above 1 is
                    // shown.
                    if(game.hazardCount != 10 && game.redCardCount <= 1) {
                        playSound(10);
                    }
                    game.spriteRenderer.setTileMarked(GameState.needsReload - 1, tx, ty, false);
                } else {
                    game.spriteRenderer.setTileType(GameState.needsReload - 1, tx, ty, 0);
                    game.spriteRenderer.checkFloorCleared();
                    ++game.extinguishStreak;

                    // Every third tile cleared adds targetFireKind to the experience and resets the
                    // streak.
                    if(game.extinguishStreak > 2) {
                        game.experience += game.targetFireKind;
                        game.extinguishStreak = 0;
                        game.cursorIndex = 0;
                    }
                }

                // Every counter is reloaded, not only this tile's, so hits already made on other
                // tiles start over.
                resetCounters();
            }
        } else {
            // The refusal notice uses icon 70 + targetFireKind.
            startTransition(56, 57, 70 + game.targetFireKind);
        }
    }

    /**
     * Called once per frame. Mode 0 (doorKeyCount) is play, and modes 3 to 6 are the overlay
     * screens. game.stage counts down the frames for which arrows are drawn.
     */
    public final void tick() {
        switch(game.doorKeyCount) {
        case 0: // '\0'
            updateGame();

            if(game.stage > 0) {
                renderer.drawArrows();
                --game.stage;
            }
            break;

        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            updatePhase();
            break;
        }

        // While a fade is running, the clock and oxygen do not advance.
        if(game.fadeFrames > 0) {
            return;
        }

        if(game.doorKeyCount == 0) {
            // The clock counts only in play mode. In other modes clockFrames stays put and the
            // check below changes nothing.
            ++game.clockFrames;
        }

        // When clockFrames passes framesPerSecond, one unit of timeLeft is taken. When
        // timeLeft runs out, state 3 is set.
        if(game.clockFrames > game.framesPerSecond) {
            game.clockFrames = 0;
            --game.timeLeft;

            if(game.timeLeft <= 0) {
                // setState ignores state 3 while a notice is still counting, so the check is made
                // again on later units.
                setState(3);
                game.timeLeft = 0;
            }

            // On a stage that needs oxygen, oxygen runs down first. Only after that does health
            // lose 2 per step, down to state 3.
            if(game.needsOxygen) {
                --game.oxygen;

                if(game.oxygen <= 0) {
                    game.oxygen = 0;
                    game.health -= 2;

                    if(game.health <= 0) {
                        setState(3);
                    }
                }
            }
        }
    }

    /**
     * A handler that returns true has changed mode or consumed the input, and drawing is skipped
     * for that frame. Otherwise dialog 1 is painted and the mode's overlay is drawn over it. Modes
     * 3, 4 and 5 each add an overlay, and mode 6 adds none here.
     */
    public final void updatePhase() {
        switch(game.doorKeyCount) {
        case 3:
            if(handleEdit()) return;
            break;

        case 4:
        case 6:
            if(handleIdle()) return;
            break;

        case 5:
            if(handleReset()) return;
            break;
        }

        refresh();

        switch(game.doorKeyCount) {
        case 3:
            renderer.drawScreen();
            return;

        case 5:
            openMenu(true);
            drawMenuItems();
            break;

        case 4:
            renderer.drawCursor();
            return;
         }

    }

    /**
     * Handles at most one of isFiring, isRescuing, stopRequested or the pressure countdown per
     * frame, in that order. It then checks win, floor change, level-up, pending input, scrolling,
     * select and the text trigger. A true return tells updateGame to skip the rest of the frame.
     */
    public final boolean updateTimers() {
        // isFiring is set by stepping on tile 53 in interactTile. It starts hazard 7 and restarts
        // the activeItem animation.
        if(game.isFiring) {
            game.isFiring = false;
            game.hazardCount = 7;
            game.activeItem.cursor = 0;
        if(GameState.inputDelay == 0) {
            GameState.inputDelay = (byte)10;
        }
    } else
    if(game.isRescuing) {
        game.isRescuing = false;
        game.hazardCount = 0;
        game.spriteRenderer.returnToStart((byte)(GameState.needsReload - 1));
    } else
    if(game.stopRequested) {
        // Stopping clears the hazard, except hazards 6 and 7, which finish by themselves.
        if(game.hazardCount != 6 && game.hazardCount != 7) {
            game.hazardCount = 0;
        }
        game.stopRequested = false;
    } else
    if(game.pressure >= 1) {
            --game.pressure;
            if(game.pressure == 0) {
                renderer.syncTileFromPlayer();
                // When the tile ahead in direction moveDirection probes as 1, hazard 1 or 11 re-arms
                // pressure at 1, so the move is tried again on the next frame.
                if(game.spriteRenderer.probeTile(game.hudPanel.x + game.directionOffsets[game.moveDirection][0], game.hudPanel.y + game.directionOffsets[game.moveDirection][1]) == 1) {
                    if(game.hazardCount == 11 || game.hazardCount == 1) {
                        game.pressure = 1;
                    }
                } else {
                    // An open tile commits the move. The facing (waterAmount) takes moveDirection,
                    // and the sprite moves to tile centre pixels x*16+8, y*16+12. Example:
                    // hudPanel (3,5) gives (56,72).
                    game.waterAmount = game.moveDirection;
                    game.menuPanel.x = (short)(game.hudPanel.x * 16 + 8);
                    game.menuPanel.y = (short)(game.hudPanel.y * 16 + 12);
                }
            }
        }

        // All persons rescued, no result showing, all three floors cleared and no pending text
        // trigger: this opens the ending text in mode 5 (blueCardCount 30) and sets result state
        // 1.
        if(game.allRescued && game.redCardCount == 0 && game.floorCleared[0] && game.floorCleared[1] && game.floorCleared[2] && game.axCount == 0) {
            game.blueCardCount = 30;
            releasePanel();
            changeMode(5);
            game.redCardCount = 1;
            return true;
        }

        // A pending stairs value in pendingFloor is the floor to start; it is then cleared, which
        // takes one whole frame.
        if(game.pendingFloor > 0) {
            startLevel(game.pendingFloor);
            game.pendingFloor = 0;
            return true;
        }

        // Reaching the experience quota starts hazard 10. The check on hazardCount keeps this from
        // firing again while that hazard is running.
        if(game.experienceNeeded < game.experience && game.hazardCount != 10) {
            if(GameState.inputDelay <= 0) {
                GameState.inputDelay = (byte)8;
            }

            game.experience -= game.experienceNeeded;
            // The quota is paid from experience and experienceLevel rises by one, capped at 128.
            // recalcStats then raises the next quota and the slot count.
            game.experienceLevel = (short)GameState.addClamped(game.experienceLevel, 1, 128);
            recalcStats();
            game.health = game.maxHealth;
            game.hoseLevel = 0;
            game.hazardCount = 10;
            game.activeDoor.cursor = 0;
            return true;
        }

        // hoseLevel holds the pending input code, and handleState consumes it.
        if(game.hoseLevel > 0 && handleState()) {
            return true;
        }

        // medicineCount and mapCount are -1, 0 or +1, set by pushToEdge. They are scaled by the
        // visible span (lastAction - 5 rows, lastDir - 3 columns) to scroll the view.
        if(game.medicineCount != 0 || game.mapCount != 0) {
            game.spriteRenderer.updateViewOffset(game.mapCount * (GameState.lastDir - 3), game.medicineCount * (GameState.lastAction - 5));

            if(game.spriteRenderer.viewportMoved) {
                // When the view moved, the sprite is shifted back by 16 pixels per tile of view
                // change, so it stays on the same map tile.
                game.menuPanel.x -= 16 * (game.drawX - game.spriteRenderer.lastViewX);
                game.menuPanel.y -= 16 * (game.drawY - game.spriteRenderer.lastViewY);
            }

            game.medicineCount = 0;
            game.mapCount = 0;
        }

        // After select is released, spraying stops, the hazard is cleared unless hazard 10 runs,
        // and the tile under the player is probed again.
        if(game.selectReleased) {
            resetFlags();
            game.selectReleased = false;
            if(game.hazardCount != 10) {
                game.hazardCount = 0;
            }
            renderer.syncTileFromPlayer();
            renderer.applyActionResult(game.spriteRenderer.probePlayerTile());
        }

        // axCount is counted down by updateLogic. The frame it is 1, mode 5 text opens, with
        // looping sound 5 for blueCardCount 2 to 7.
        if(game.axCount == 1) {
            game.doorKeyCount = 5;
            GameState.needsRedraw = true;
            game.axCount = 0;
            if(game.blueCardCount >= 2 && game.blueCardCount <= 7) {
                loopSound(5);
            }
            return true;
        } else {
            return false;
        }
    }

    public final void refresh() {
        showDialog(1);
    }

    public final void addItem(int item) {
        byte slot;
        // Finds the first free clue slot out of 9. When all nine are busy the clue is dropped without
        // notice.
        for(slot = 0; slot < 9 && game.slotTimers[slot] != 0; slot++);
        if(slot < 9) {
            game.slotTimers[slot] = (byte)item;
        }
    }

    /**
     * Clears both the lock and the stage value of one cell on the current floor.
     */
    public final void paintCell(int x, int y) {
        game.spriteRenderer.setTileLock(GameState.needsReload - 1, x, y, (byte)0);
        game.spriteRenderer.setTileStage(GameState.needsReload - 1, x, y, (byte)0);
    }

    public final boolean addResource(int type, int amount) {
        for(byte idx = 0; idx < game.slotLimit; idx++) {
            // Goes into the first slot that is empty or already holds the same type. Returns false
            // on success and true when all slotLimit slots are taken by other types.
            if(game.slotStatus[idx] == 0 || game.slotStatus[idx] == (byte)type) {
                game.slotStatus[idx] = (byte)type;
                // Stock is added to slotDelay. Example: tiles 22 and 23 add 99 in one pickup.
                game.slotDelay[idx] += (byte)amount;
                return false;
            }
        }
        return true;
    }

    /**
     * forward = true moves toward index 0. The search starts next to currentSlot and does not
     * wrap, so nothing changes and no sound plays when no selectable slot lies that way.
     */
    public final void cycleSelection(boolean forward) {
        for(byte idx = forward ? (byte)(game.currentSlot - 1) : (byte)(game.currentSlot + 1); forward ? (idx >= 0) : (idx < game.slotLimit); idx += forward ? -1 : 1) {
            if(isSelectable(idx)) {
                game.currentSlot = idx;
                playSound(7);
                return;
            }
        }
    }

    /**
     * Only item codes 1 to 4 inside the first slotLimit slots can be chosen by cycling.
     */
    public final boolean isSelectable(byte slot) {
        if(slot >= 0 && slot < game.slotLimit && game.slotStatus[slot] >= 1 && game.slotStatus[slot] <= 4) {
            return true;
        }
           return false;
    }

    /**
     * Acts on the map tile under the player (hudPanel plus view offset). Obstacles return true
     * untouched. Locked cells, and tiles 53 or 28 during hazard 3, return false. Otherwise the
     * tile's effect is applied and the result says whether a pickup or event was handled.
     */
    public final boolean interactTile() {
        byte x = (byte)(game.drawX + game.hudPanel.x);
        byte y = (byte)(game.drawY + game.hudPanel.y);
        boolean handled = false;
        byte tile = game.spriteRenderer.getTileCount(GameState.needsReload - 1, x, y);

        if(game.spriteRenderer.isObstacleType(tile)) return true;
        if(game.spriteRenderer.getTileLock(GameState.needsReload - 1, (int)x, (int)y) <= 0 && (game.hazardCount != 3 || (tile != 53 && tile != 28))) {

            if(!game.spriteRenderer.isStairsType(tile)) {
                // Stairs keep their tile, and every other tile is marked with 7.
                game.spriteRenderer.markCell(x, y, 7);
            }

            if(game.spriteRenderer.isPersonType(tile)) {
                playSound(8);
                ++game.personsRescued;
                // Each rescue adds a third of the level quota. Example: experienceNeeded 150 adds
                // 50.
                game.experience += game.experienceNeeded / 3;
                handled = true;
                if(!game.allRescued) {
                    game.spriteRenderer.checkAllRescued();
                }
                GameState.controller.queueText(58, 2);
            } else if(game.spriteRenderer.isClueType(tile)) {
                playSound(7);
                handled = true;
                // The clue stored is the tile id minus 12. The notice icon is 87 + tile.
                addItem(tile - 12);
                startTransition(24, 22, 87 + tile);
            } else if(game.spriteRenderer.isPickupType(tile) || tile == 58) {
                // Tile 28 counts as a pickup type but has no effect, so handled stays false.
                if(tile != 28) {
                if(tile == 24) {
                    game.oxygen += 50;
                    playSound(7);
                    handled = true;
                } else if(tile == 61) {
                    game.timeLeft += 45;
                    startTransition(24, 69, 70);
                    playSound(7);
                    handled = true;
                } else if(tile == 58) {
                    handled = true;
                    // addResource returns true when the inventory is full. Then the refusal notice
                    // shows and the cell is cleared of lock and stage. On success the tile is
                    // removed from layer tilesB.
                    if(addResource(1, 1)) {
                        startTransition(55, 64, 71);
                        paintCell(x, y);
                    } else {
                        startTransition(24, 1, 71);
                        game.spriteRenderer.tilesB[GameState.needsReload - 1][x][y] = 0;
                        playSound(7);
                    }
                } else {
                    handled = true;
                    // maps the picked-up tile to its inventory item code
                    byte itemCodes[] = {2, 3, 5, 6, 7, 8, 4, 67, 68, 69};
                    byte typeIndex;
                    // typeIndex maps tiles 59 to 61 to 7 to 9, tile 54 to 6, and other tiles to
                    // tile - 22. Example: tile 25 gives index 3, item 6 and icon 76. Tile 59 gives
                    // item 67 and icon 79.
                    if(tile >= 59 && tile <= 61) {typeIndex = (byte)(tile - 52);}
                    else if (tile == 54) {typeIndex = (byte)6;}
                    else {typeIndex = (byte)(tile - 22);}
                    
                    
                    short code = (short)(tile == 61 ? 70 : ((tile >= 59 && tile <= 60) ? (tile + 20) : (70 + itemCodes[typeIndex])));
                    // Tiles 22 and 23 add 99 units and every other pickup adds 1. These ids match
                    // the tiles relocateUnit writes when it drops items.
                    if(addResource(itemCodes[typeIndex], tile == 22 || tile == 23 ? 99 : 1)) {
                        startTransition(55, 64, code);
                        paintCell(x, y);
                        handled = true;
                    } else {
                        // Tile 60 stores item 68. relocateUnit clears isDrawing when a 68 is
                        // dropped.
                        if(tile == 60) {
                            game.isDrawing = true;
                        }
                        playSound(7);
                        startTransition(24, itemCodes[typeIndex], code);
                    }
                }
                }
            } else if(tile == 53) {
                // Tile 53 costs 30 health and leaves handled false. updateTimers reacts to
                // isFiring on the next frame.
                game.isFiring = true;
                game.health -= 30;
                if(game.health <= 0) {
                    setState(3);
                }
            } else if(game.spriteRenderer.isStairsType(tile)) {
                    // Stairs tiles hold a value in pendingFloor equal to tile - 54, the floor that
                    // updateTimers starts on the next frame.
                    game.pendingFloor = (byte)(tile - 54);
                    // The floor change itself waits for updateTimers. Fade type 2 runs 8 frames.
                    startFade(2, 8);
            }
            return handled;
        }
        return false;
    }

    /**
     * Input stays blocked for two frames longer than the fade. Example: 8 frames block input for
     * 10.
     */
    public final void startFade(int type, int frames) {
        game.fadeType = (byte)type;
        game.fadeFrames = (byte)frames;
        GameState.inputDelay = (byte)(frames + 2);
    }

    /**
     * Opens mode 6 through changeMode, which also records the previous mode and clears the pending
     * input, then stores the title, text and icon ids for the notice.
     */
    public final void startTransition(int selection, int cursor, int value) {
        changeMode(6);
        game.noticeTitle = (byte)selection;
        game.noticeText = (byte)cursor;
        game.noticeIcon = (short)value;
    }

    public final void updateHint() {
        // The target arrow blinks only in result state 1.
        if(game.redCardCount == 1 && game.blink) {
            renderer.drawTargetArrow();
        }
    }

    /**
     * A running notice is not restarted. The flash lasts 6 frames, and tickStatus clears flashOn
     * at its end.
     */
    public final void triggerFlash() {
        if(game.noticeTimer > 0) {
            return;
        }
        game.noticeTimer = 6;
        game.flashOn = true;
    }

    /**
     * State 2 always takes effect. Any other state is ignored while noticeTimer is still running.
     * The state is stored in redCardCount: tickStatus treats 2 as stage success and 3 as failure.
     */
    public final void setState(int state) {
        if(state != 2 && game.noticeTimer > 0) {
            return;
        } else {
            // The 36-frame notice, 40 frames of input delay and the cleared last key keep an old
            // key press from acting on the result.
            game.noticeTimer = 36;

            GameState.inputDelay = (byte)40;
            GameState.lastKeyCode = 0;
            GameState.lastGameAction = 0;
            game.redCardCount = (byte)state;
            if(state == 2) {
                playSound(9);
            } else
            if(state == 3) {
                playSound(6);
            }
            return;
        }
    }

    /**
     * Picks the badge frame: 15 for failure, shaken by noticeTimer modulo 4 on both axes, 14 for
     * success, and 16 for a time flash. The y position drops by 1 on odd frames, which makes the
     * badge bob.
     */
    public final void drawStatus() {
        int frame = 0;
        int x = GameState.scrollX;
        int y = GameState.tileSize - GameState.boolToByte(GameState.isOdd(game.noticeTimer));

        if(game.redCardCount == 3) {
            frame = 15;
            x -= game.noticeTimer % 4;
            y -= (game.noticeTimer + 2) % 4;
        } else
        if(game.redCardCount == 2) {
            frame = 14;
        } else
        if(game.flashOn) {
            frame = 16;
            y = GameState.tileSize - GameState.boolToByte(GameState.isOdd(game.noticeTimer));
        }

        if(frame <= 0) {
            return;
        } else {
            DrawUtil.drawSpriteFrame(graphics, 11, x, y, ScreenDrawer.spriteFrames, frame, true);
            return;
        }
    }

    public final void finishRound() {
        // Fade type 3 for 8 frames, and stageCleared is set.
        startFade(3, 8);
        game.stageCleared = true;
    }

    /**
     * Runs only while a notice counts down, drawing the badge each frame. At the end it applies
     * the result: failure goes to screen 0, success finishes the round, and a flash switches off.
     */
    public final void tickStatus() {
        if(game.noticeTimer <= 0) {
            return;
        }

        drawStatus();

        // During success each frame moves up to 13 from timeLeft (floored at 0) and adds 13 to
        // experience.
        if(game.redCardCount == 2 && game.timeLeft > 0) {
            game.timeLeft = GameState.subClamped(game.timeLeft, 13, 0);
            game.experience += 13;
        }

        if(game.noticeTimer <= 1) {
            if(game.redCardCount == 3) {
                GameState.nextScreen = 0;
            } else
            if(game.redCardCount == 2) {
                if(game.timeLeft > 0) {
                    // Time still left when the notice ends is added to experience in one step.
                    game.experience += game.timeLeft;
                }
                finishRound();
            } else
            if(game.flashOn) {
                game.flashOn = false;
            }
        }

        // The count goes down after the checks, so the end is handled while noticeTimer is still
        // 1.
        --game.noticeTimer;
    }

    public final void redrawBoard() {
        renderer.fireAttack();
        renderer.drawSparkles();
    }

    /**
     * The drawing order depends on facing. For waterAmount 0 the board effects are drawn last, on
     * top of the overlay and layers. For other facings they are drawn first.
     */
    public final void drawWorld() {
        if(game.waterAmount != 0) {
            redrawBoard();
        }

        game.drawOverlay(graphics);

        // The bar is filled black at full width, then red at elapsedTime + itemTick. The width is
        // restored afterwards because game.inventory is reused by attackTile.
        if(game.cursorIndex > 0) {
            DrawUtil.setClip(graphics, game.inventory);
            DrawUtil.drawRectColor(graphics, game.inventory, 0);

            short savedWidth = game.inventory.width;
            game.inventory.width = (short)(game.elapsedTime + game.itemTick);
            DrawUtil.drawRectColor(graphics, game.inventory, 0xff0000);
            game.inventory.width = savedWidth;
            // When elapsedTime is 0 or less the bar ends at once. Otherwise cursorIndex counts the
            // frames left.
            if(game.elapsedTime <= 0) {
                game.cursorIndex = 0;
            } else {
                --game.cursorIndex;
            }
        }

        drawLayers();

        if(game.waterAmount == 0) {
            redrawBoard();
        }
    }

    public final void drawLayers() {
        renderer.updatePlayerAction();
        renderer.updateHud();
    }

    /**
     * Recomputes every stat limit; the caller does not touch slotStatus here.
     */
    public final void recalcStats() {
        // Every stat comes from experienceLevel. Example: experienceLevel 4 gives experienceNeeded
        // 150, maxHealth 42, slotLimit min(4, 8) = 4, burnRate 1 and sprayLength 7.
        game.experienceNeeded = (game.experienceLevel + 1) * 30;
        game.maxHealth = (short)(30 + 3 * game.experienceLevel);
        // slotLimit is the number of usable inventory slots, from 3 up to a cap of 8. Loops over
        // slotStatus and slotDelay stop at this value.
        game.slotLimit = (short)((byte)GameState.min(3 + game.experienceLevel / 4, 8));
        // burnRate reaches its cap of 8 at experienceLevel 24, and sprayLength reaches its cap of
        // 18 at 26.
        game.burnRate = (byte)GameState.min(game.experienceLevel / 3, 8);
        game.sprayLength = (byte)GameState.min(5 + game.experienceLevel / 2, 18);
    }

    /**
     * Stops spraying and refills every fire hit counter.
     */
    public final void resetFlags() {
        game.spraying = false;
        game.fireTick = 0;
        resetCounters();
    }

    /**
     * Records the mode being left and clears the pending input. It keeps at least two frames of
     * input delay so the key that caused the change does not act in the new mode. Entering play
     * mode stops the current sound.
     */
    public final void changeMode(int mode) {
        game.previousMode = game.doorKeyCount;
        game.doorKeyCount = (byte)mode;
        GameState.needsRedraw = true;
        game.hoseLevel = 0;
        if(GameState.inputDelay < 2) {
            GameState.inputDelay = (byte)2;
        }
        if(game.doorKeyCount == 0) {
            stopSound();
        }
    }

    /**
     * Checks the tile next to the player in the facing direction (waterAmount). The player tile
     * comes from the sprite pixel position divided by 16 plus the view offset. It returns true
     * when a notice was opened and the frame should end, and false otherwise. An obstacle that is
     * not locked stores its position in actionTile.
     */
    public final boolean tryMove() {
	int x = game.drawX + game.menuPanel.x / 16 + game.directionOffsets[game.waterAmount][0];
	int y = game.drawY + game.menuPanel.y / 16 + game.directionOffsets[game.waterAmount][1];
        boolean outside = game.spriteRenderer.isOutside(x, y);
        byte tile = outside ? (byte)0 : game.spriteRenderer.getTileCount(GameState.needsReload - 1, x, y);
	
	if(!outside && game.spriteRenderer.isObstacleType(tile)) {
            byte kind;

            // A positive kind marks a barrier that needs a key item: code 7 for kind 1 and code 8
            // for kind 2, with stock in the current slot. One key is used and the barrier is
            // cleared. The first slot holding item 4 is then selected.
            if((kind = game.spriteRenderer.getTileKind(GameState.needsReload - 1, x, y)) > 0)
            {
                if(game.slotDelay[game.currentSlot] > 0 && ((kind == 1 && game.slotStatus[game.currentSlot] == 7) || (kind == 2 && game.slotStatus[game.currentSlot] == 8))) {
                    --game.slotDelay[game.currentSlot];
                    game.spriteRenderer.setTileKind(GameState.needsReload - 1, x, y, (byte)0);
                    for(byte sub = 0; sub < game.slotLimit; sub++) {
                        if(game.slotStatus[sub] == 4) {
                            game.currentSlot = sub;
                            break;
                        }
                    }
                    startTransition(55, 74, kind + 76);
                    return true;
                }
                startTransition(25, 26, kind + 76);
                return true;
            } else
            {
                // Corner tiles need item 4 in the current slot and start hazard 5. Other obstacles
                // start hazard 9, and both restart that direction's animation.
                if(game.spriteRenderer.isCornerType(tile)) {
                    if(game.getSlotItem() != 4) {
                        startTransition(25, 27, 74);
                        return true;
                    }
                    game.hazardCount = 5;
                    game.hazardSlots[game.waterAmount].cursor = 0;
                } else
                {
                    game.hazardCount = 9;
                    game.exitSlots[game.waterAmount].cursor = 0;
                }

                game.actionTile.x = (short)x;
                game.actionTile.y = (short)y;

                return false;
            }
        } else
        {
            // Open ground or a tile outside the map gives notice 125 and no action.
            startTransition(55, 66, 125);

            return false;
        }
    }

    /**
     * Maps the pending input code to an action. Codes 1 to 4 walk and 18 to 21 run in direction
     * code - 1 or code - 18, code 12 sprays, and codes 13 to 15 open menus. Codes 22 and 23 cycle
     * slots, 28 pauses and 5 tries a move. A true return ends the frame. Codes that fall to the
     * end are cleared.
     */
    public final boolean handleState() {
        switch(game.hoseLevel) {
        case 7: // '\007'
            // Code 7 lowers hazard 2 to hazard 1.
            if(game.hazardCount == 2) {
                game.hazardCount = 1;
            }
            break;

        case 6: // '\006'
            if(game.hazardCount != 3 && game.hazardCount != 6) {
                game.hazardCount = 3;
                game.itemSlots[game.waterAmount].cursor = 0;
            }
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            // Code 1 to 4 while no key is held requests a stop. Pressing the current facing again
            // while releaseTimer is running gives hazard 2, and any other case gives hazard 1.
            // Example: code 3 sets facing 2.
            if(!GameState.keyDown) {
                game.stopRequested = true;
            } else if(game.waterAmount == (byte)(game.hoseLevel - 1) && GameState.releaseTimer > 0) {
                game.hazardCount = 2;
            } else {
                game.hazardCount = 1;
            }

            game.waterAmount = (byte)(game.hoseLevel - 1);
            game.moveDirection = game.waterAmount;
            // Pressure 0 leaves the updateTimers countdown idle until something sets it.
            game.pressure = 0;
            break;

        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
            game.hazardCount = 11;
            game.waterAmount = (byte)(game.hoseLevel - 18);
            game.moveDirection = game.waterAmount;
            game.pressure = 0;
            break;

        case 12: // '\f'
            if(game.redCardCount == 2) {
                    finishRound();
                return true;
            }

            // Item codes 1 to 3 with stock, while not refilling, start spraying with hazard 4.
            // fireTick starts at sprayLength.
            if(game.slotStatus[game.currentSlot] >= 1 && game.slotStatus[game.currentSlot] <= 3) {
                    if(!game.hoseRefilling && game.slotDelay[game.currentSlot] != 0) {
                        game.hazardCount = 4;
                        game.exitSlots[game.waterAmount].cursor = 0;
                        game.spraying = true;
                        game.fireTick = game.sprayLength;
                        break;
                    }
                game.needsRedraw = true;
                game.hoseLevel = 0;

                return false;
            }

            // Selecting an item that cannot spray shows notice 71.
            startTransition(55, 65, 71);
            return true;

        case 15: // '\017'
                // While refilling these codes return false without clearing hoseLevel, so
                // updateTimers tries the same code again each frame until refilling ends.
                if(game.hoseRefilling) return false;
            changeMode(4);
            return true;

        case 14: // '\016'
                if(game.hoseRefilling) return false;
            GameState.nextScreen = 22;
            return true;

        case 13: // '\r'
                if(game.hoseRefilling) return false;
            changeMode(3);
            return true;

        case 28: // '\034'
            // Code 28 hands control to GameController phase 5 and shows the pause screen.
            GameController.phase = 5;
            GameState.pauseShown = true;
            game.hoseLevel = 0;

            return true;

        case 22: // '\026'
        case 23: // '\027'
            // Code 22 cycles toward index 0 and code 23 toward higher indexes.
            cycleSelection(game.hoseLevel == 22);
            break;

        case 5: // '\005'
        // When tryMove opened a notice the frame ends. Otherwise control falls through to the
        // shared end, which clears the code.
        if(tryMove()) return true;
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 16: // '\020'
        case 17: // '\021'
        default:
            break;
        }

        game.hoseLevel = 0;

        return false;
    }

    /**
     * In modes 4 and 6 any pending code returns to play. A code of 0 leaves the mode unchanged.
     */
    public final boolean handleIdle() {
        switch(game.hoseLevel) {
        case 0: // '\0'
            return false;

        default:
            changeMode(0);
            break;
        }

        return true;
    }

    /**
     * The slot's item code is reset to 0 once its stock reaches 0 or less.
     */
    public final void decrementStock(byte slot) {
        --game.slotDelay[slot];

        if(game.slotDelay[slot] <= 0) {
            game.slotStatus[slot] = 0;
        }
    }

    /**
     * Returns 1 when a notice was opened, and 0 when the slot just became the current one. Item 68
     * only shows its notice and keeps its stock.
     */
    public final byte useItem(byte slot) {
        if(game.slotStatus[slot] == 6 || game.slotStatus[slot] == 67) {
            startTransition(55, 75, game.slotStatus[slot] == 6? 129 : 133);
            // Status 67 heals up to the full maxHealth and status 6 heals a third of it, both capped
            // at maxHealth. Example: maxHealth 42, status 6, adds 14.
            game.health = (short)GameState.addClamped(game.health, (game.slotStatus[slot] == 67? game.maxHealth : game.maxHealth / 3), game.maxHealth);
            decrementStock(slot);
            return 1;
        } else if(game.slotStatus[slot] == 68) {
            startTransition(55, 70, 80);
            return 1;
        } else {
            game.currentSlot = slot;
        }
        return 0;
    }

    /**
     * Drops the item in a slot onto a free tile two steps from the player. It returns 0 when
     * placed, 1 when no free tile was found, 2 for item 1, which cannot be dropped, and 3 when the
     * stock was removed without a tile being placed.
     */
    public final byte relocateUnit(byte slot) {
        if(game.slotStatus[slot] == 1) {
            return 2;
        }

        byte tileX;
        byte tileY;
        byte dir;
        byte attempt = 0;

        // look for a free tile two steps away, trying each direction in turn
        do {
            // Directions are tried starting after the current facing. Example: waterAmount 1 tries
            // 2, 3, 0, then 1.
            dir = (byte)((game.waterAmount + attempt + 1) % 4);
            int px = game.drawX + game.hudPanel.x + 2 * game.directionOffsets[dir][0];
            int py = game.drawY + game.hudPanel.y + 2 * game.directionOffsets[dir][1];
            // Candidates are clamped to the map edges before they are checked.
            tileX = game.spriteRenderer.clampX((byte)px);
            tileY = game.spriteRenderer.clampY((byte)py);

            // Each candidate is checked before attempt counts it, so the fourth, the facing
            // direction, is tried too.
        } while((game.spriteRenderer.isSolid(GameState.needsReload - 1, tileX, tileY) || game.spriteRenderer.getTileCount(GameState.needsReload - 1, tileX, tileY) > 0) && ++attempt < 4);

        if(attempt == 4) {
            return 1;
        }


        byte oldStatus = game.slotStatus[slot];
        short oldDelay = game.slotDelay[slot];

        // Item codes 1 to 3 give up their whole stock, and other items give up one unit.
        if(game.slotStatus[slot] <= 3) {
            game.slotDelay[slot] = (byte)0;
            game.slotStatus[slot] = (byte)0;
        } else {
            decrementStock(slot);

            if(oldStatus == 68) {
                game.isDrawing = false;
            }
        }

        // When the current slot emptied, the first slot with an item and stock becomes current.
        if(game.currentSlot == slot && game.slotStatus[slot] == 0) {
            for(byte sub = 0; sub < game.slotLimit; sub++) {
                if(game.slotStatus[sub] > 0 && game.slotDelay[sub] > 0) {
                    game.currentSlot = sub;
                    break;
                }
            }
        }

        // The tile id written is the inverse of the pickup mapping in interactTile. Item 67
        // becomes 59 and 68 becomes 60, item 4 becomes 54, items 1 to 3 become code + 20, and the
        // others become code + 19. Example: item 6 becomes tile 25.
        if(oldStatus > 3 || oldDelay >= 33) {
            game.spriteRenderer.setTileCount(GameState.needsReload - 1, tileX, tileY, (byte)(oldStatus >= 67 && oldStatus <= 68 ? oldStatus - 8 : (oldStatus == 4 ? 54 : (oldStatus + (oldStatus <= 3 ? 20 : 19)))));

            return 0;
        }

        return 3;
    }

    /**
     * In text mode these codes ask for the next page by clearing stageNames. Once the text has
     * ended they close the reader and return to play.
     */
    public final boolean handleReset() {
        switch(game.hoseLevel) {
        case 12: // '\f'
        case 21: // '\025'
        case 23: // '\027'
        case 28: // '\034'
        case 4: // '\004'
            game.stageNames = null;
            if(game.textEnded) {
                releasePanel();
                changeMode(0);
                return true;
            }
            break;
        }

        game.hoseLevel = 0;

        return false;
    }

    /**
     * Inventory screen. difficulty acts as a tab from 0 to 2, and the cursor resets on every tab
     * change. Code 17 toggles dropMode on tab 1, code 12 acts on the selected slot on tab 1, and
     * codes 13 and 14 leave.
     */
    public final boolean handleEdit() {
        switch(game.hoseLevel) {
        case 18: // '\022'
        case 19: // '\023'
        case 1: // '\001'
        case 2: // '\002'
            // Moves the cursor through slots 0..slotLimit-1 and wraps at both ends. Codes 2 and 19
            // step backward.
            GameState.cursorPos = (byte)GameState.wrapValue(GameState.cursorPos, ((game.hoseLevel == 2 || game.hoseLevel == 19 || game.hoseLevel == 25? -1 : 1)), 0, game.slotLimit - 1);
            break;

        case 3: // '\003'
        case 4: // '\004'
        case 20: // '\024'
        case 21: // '\025'
            // Codes 3 and 20 step the tab backward, and 4 and 21 step it forward, wrapping within
            // 0 to 2.
            game.difficulty = (byte)GameState.wrapValue(game.difficulty, ((game.hoseLevel == 3 || game.hoseLevel == 20 || game.hoseLevel == 26? -1 : 1)), 0, 2);
            GameState.cursorPos = (byte)0;
            break;

        case 17: // '\021'
            if(game.difficulty == 1) {
                game.dropMode = !game.dropMode;
            }
            break;

        case 12: // '\f'
            byte slot = (byte)GameState.cursorPos;

            if(game.difficulty == 1 && game.slotStatus[slot] > 0 && game.slotDelay[slot] > 0) {
                byte result = 0;
                byte status = 0;

                status = game.slotStatus[slot];

                // With dropMode set, the selected slot is dropped on the map. Otherwise it is
                // used.
                result = (byte)(game.dropMode == true? relocateUnit(slot) : useItem(slot));

                // A failed drop shows notice 60 + result with icon 70 + item code. Example: no
                // free tile shows notice 61. A result of 0 returns to play, and a used item's own
                // notice stays open.
                if(game.dropMode == true && result > 0) {
                    startTransition(55, 60 + result, 70 + status);
                } else
                if(result == 0) {
                    changeMode(0);
                }
                return true;
            }
            break;

        case 13: // '\r'
        case 14: // '\016'
            changeMode(0);
            return true;

        default:
            break;
        }

        game.hoseLevel = 0;
        return false;
    }

    /**
     * Only walking and running hazards (1 to 3 and 11) can scroll the view.
     */
    public final void autoMove() {
        if((game.hazardCount >= 1 && game.hazardCount <= 3) || game.hazardCount == 11) {
            pushToEdge();
        }
    }

    /**
     * Near an edge while facing it, this requests a one-step scroll. Facing 1 near the top gives
     * -1 rows, facing 0 near the bottom +1, facing 2 near the left -1 columns, and facing 3 near
     * the right +1. Only the first matching edge counts each frame.
     */
    public final void pushToEdge() {
        if(game.hudPanel.y <= 3 && game.waterAmount == 1) {
            game.medicineCount = -1;
        } else if(game.hudPanel.y >= GameState.lastAction - 3 && game.waterAmount == 0) {
            game.medicineCount = 1;
        } else if(game.hudPanel.x <= 1 && game.waterAmount == 2) {
            game.mapCount = -1;
        } else if(game.hudPanel.x >= GameState.lastDir - 2 && game.waterAmount == 3) {
            game.mapCount = 1;
        }
    }

    public final void computeLimit() {
        // currentLevel is 1-based here, so level 1 reads spreadDelays[0].
        game.spreadTimer = game.spreadDelays[GameState.currentLevel - 1];

        // Each speed step above 3 adds 10 frames, and a viewport wider than 160 pixels adds 30
        // more. Example: level delay 100, speed 5, width 176 gives 150.
        if(GameState.gameSpeed > 3) {
            game.spreadTimer += (GameState.gameSpeed - 3) * 10;
        }

        if(GameState.viewport.width > 160) {
            game.spreadTimer += 30;
        }
    }

    /**
     * Runs the per-frame counters in play mode, then draws the idle hint bubble when the player
     * has been idle long enough.
     */
    public final void updateLogic() {
        --game.spreadTimer;

        // When spreadTimer runs out it is reloaded for the level, and mapX is set to 2.
        if(game.spreadTimer <= 0) {
            computeLimit();
            game.mapX = (byte)2;
        }

        if(game.hoseRefilling) {
            // While hoseRefilling is set the current slot refills by (3 - gameSpeed/2) * 4 per
            // frame. Example: speed 2 gives 8 per frame, and it caps at 99, which clears
            // hoseRefilling.
            game.slotDelay[game.currentSlot] += (3 - GameState.gameSpeed / 2) * 4;

            if(game.slotDelay[game.currentSlot] >= 99) {
                game.slotDelay[game.currentSlot] = (short)99;
                game.hoseRefilling = false;
                resetFlags();

                // Queues text 52 on level 10 when the refill finishes and fireCount is 51.
                if(GameState.currentLevel == 10 && game.fireCount == 51) {
                    GameState.controller.queueText(52, 2);
                }
            }
        } else if(game.slotDelay[game.currentSlot] <= 0 && game.slotStatus[game.currentSlot] == 1) {
            game.hoseRefilling = true;
            resetFlags();
            game.hazardCount = 0;
        }

        // The flash fires when timeLeft is 60, 50, 40, 30, 20 or 10.
        if(game.timeLeft <= 60 && game.timeLeft >= 10 && game.timeLeft % 10 == 0) {
            triggerFlash();
        }

        // fireTick counts down to 1 while spraying is set, otherwise to 0, so spraying keeps
        // fireTick above zero.
        game.fireTick = (byte)GameState.subClamped(game.fireTick, 1, GameState.select(game.spraying, 1, 0));
        // These timers count down by one per frame and stop at 0.
        game.itemTick = (byte)GameState.subClamped(game.itemTick, 1, 0);
        game.axCount = (byte)GameState.subClamped(game.axCount, 1, 0);
        GameState.releaseTimer = (byte)GameState.subClamped(GameState.releaseTimer, 1, 0);
        ++game.idleFrames;

        // The hint needs 36 idle frames in play mode with no hazard, no key held, no input delay
        // and no result showing. Any one of these hides it for the frame.
        if(game.idleFrames < 36 || game.hazardCount != 0 || GameState.keyDown || GameState.inputDelay != 0 || game.doorKeyCount != 0 || game.redCardCount != 0) {
            return;
        }

        // The message pair is chosen once, on frame 36. While persons remain it starts at 11 plus
        // twice randomIndex(3), and otherwise it starts at 9. Example: randomIndex 1 gives
        // messages 13 and 14.
        if(game.idleFrames == 36) {
            if(game.personTotal != game.personsRescued) {
                game.fireCount = (byte)(11 + GameState.randomIndex(3) * 2);
            } else {
                game.fireCount = (byte)9;
            }

            short width;
            // The box is 10 pixels wider than the longer of its two lines and sits 60 pixels above
            // the player. It is then pushed inside the viewport's right edge, or at least 4 pixels
            // from the left, and kept 20 pixels above playHeight, or at least 4 from the top.
            if((width = (short)GameState.textWidth(game.messages[game.fireCount])) < GameState.textWidth(game.messages[game.fireCount + 1])) {
                width = (short)GameState.textWidth(game.messages[game.fireCount + 1]);
            }
            short boxWidth = (short)(width + 10);

            DrawUtil.setRect(game.itemList, game.menuPanel.x - boxWidth / 2, game.menuPanel.y - 60, boxWidth, 30);

            if(game.itemList.x + game.itemList.width > GameState.viewport.width) {
                game.itemList.x = (short)(GameState.viewport.width - boxWidth);
            } else
            if(game.itemList.x < 4) {
                game.itemList.x = (short)4;
            }

            if(game.itemList.y + game.itemList.height > GameState.playHeight - 20) {
                game.itemList.y = (short)(GameState.playHeight - 20 - game.itemList.height);
            } else
            if(game.itemList.y < 4) {
                game.itemList.y = (short)4;
            }
        }

        // The bubble is drawn every idle frame from the position chosen on frame 36.
        DrawUtil.setClip(graphics, game.itemList);
        DrawUtil.drawPanel(graphics, game.itemList, 0x6f4700, 0x282828, 0x282828, GameState.repeatSound);
        graphics.setColor(0);

        for(byte idx = 0; idx < 2; ++idx) {
            DrawUtil.drawText(graphics, game.itemList.x + 4, game.itemList.y + 4 + idx * 10, game.messages[game.fireCount + idx]);
        }
    }

    /**
     * Frame order for play mode: state changes first, then the dialog, world, hint and badge, then
     * scrolling and counters. When updateTimers returns true the whole frame is skipped.
     */
    public final void updateGame() {
        if(updateTimers()) {
            return;
        }

        refresh();
        drawWorld();
        updateHint();
        tickStatus();
        autoMove();
        updateLogic();
        }


    public final void stopSound() {
        GameState.sounds.stopCurrent();
    }

    /**
     * Builds the Renderer on first use, then paints the given screen id.
     */
    public final void showDialog(int screen) {
        if(screenRenderer == null) {
            screenRenderer = new Renderer();
        }
        screenRenderer.paint(graphics, (byte)screen);
    }

    public final void playSoundIf(boolean show, int code) {
        if(show) {
            playSound(code);
        }
    }

    /**
     * One sound plays at a time, because the current sound is stopped before each request. This
     * one plays once, and loopSound asks for a loop.
     */
    public final void playSound(int code) {
        stopSound();
        GameState.sounds.requestSound(code, false);
    }

    public final void loopSound(int code) {
        stopSound();
        GameState.sounds.requestSound(code, true);
    }




}
