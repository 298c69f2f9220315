import javax.microedition.lcdui.Graphics;

/**
 * Draws the player sprite and HUD panels from the shared GameData in state, and also moves the
 * player each frame, checks tile collisions and steers around walls. All drawing goes through the
 * Graphics captured at construction, and scratchRect is reused by most draw methods as the current
 * cell or clip area.
 */
public final class HudRenderer {
    public Graphics graphics;
    public GameData state;
    /**
     * Working rectangle that many draw methods overwrite before drawing, so its value after any
     * call belongs to that call's last cell.
     */
    public Rect scratchRect;
    /**
     * Filled from scratchRect inside drawPanelFrame only.
     */
    public Rect secondRect;
    /**
     * Player position taken at the start of updatePlayerAction; applyActionResult copies it back
     * to undo that frame's move when the move is blocked.
     */
    public Rect savedPos;
    /**
     * Target tile coordinates filled by fetchTargetPoint for drawCursor and drawTargetArrow.
     */
    public Rect targetPos;
    public byte tempDir;
    /**
     * Digit buffer for drawNumberString, least significant digit first; a positive int has at most
     * 10 digits, so 17 slots are enough.
     */
    public byte[] digits;
    /**
     * Per axis, the two unit offsets findOpenDirection scans on either side of the player tile;
     * axis 0 steps in x and axis 1 steps in y.
     */
    public byte[][][] moveOffsets;

    public HudRenderer() {
        // Both references are copied once here, so GameController.graphics and
        // GameController.player must be set before construction; later reassignments there are not
        // seen.
        this.graphics = GameController.graphics;
        this.state = GameController.player;
        this.scratchRect = new Rect();
        this.secondRect = new Rect();
        this.savedPos = new Rect();
        this.targetPos = new Rect();
        this.digits = new byte[17];
        this.moveOffsets = new byte[][][] {
                {{-1, 0}, {1, 0}},
                {{0, -1}, {0, 1}}
        };
    }

    /**
     * Keeps the player position (menuPanel) between 0 and the viewport size minus 5 on each axis;
     * with a viewport width of 176, x is kept in 0..171.
     */
    public final void clampPlayerToMap() {
        if (state.menuPanel.x < 0) {
            state.menuPanel.x = 0;
        } else if (state.menuPanel.x > GameState.viewport.width - 5) {
            state.menuPanel.x = (short) (GameState.viewport.width - 5);
        }
        if (state.menuPanel.y < 0) {
            state.menuPanel.y = 0;
        } else if (state.menuPanel.y > GameState.viewport.height - 5) {
            state.menuPanel.y = (short) (GameState.viewport.height - 5);
        }
    }

    public final void drawArrows() {
        // Odd levels give side 0, which mirrors the arrows to the left; even levels give side 1.
        byte side = (byte) (GameState.isOdd(GameState.currentLevel) ? 0 : 1);
        byte[][] directions = {
                {1, 2},
                {0, 3}
        };
        // Side 0 takes its sprite from slot 3 and side 1 from slot 2, from door slots in advanced
        // stages and person slots otherwise.
        byte[] slotIndices = {3, 2};

        // Both cases share one body, and side is always 0 or 1, so the body always runs.
        switch (side) {
            case 0:
            case 1:
                // Beyond stage 2, facing is set from the first column of directions, which gives 1
                // or 0; before that it is set from the second column, which gives 2 or 3.
                boolean advanced = state.stage > 2;
                state.waterAmount = advanced ? directions[side][0] : directions[side][1];

                for (byte step = 0; step < 3; ++step) {
                    final ChannelBuffer sprite = advanced ? state.doorSlots[slotIndices[side]] : state.personSlots[slotIndices[side]];
                    // Three frames are spaced 14 pixels apart when advanced, 7 otherwise, starting
                    // 18 pixels plus 6 per arrow frame beyond the first away from the player; side 0
                    // mirrors the offset to the left.
                    drawSpriteAtXY(sprite, state.menuPanel.x + ((state.stage - 1) * 6 + step * (advanced ? 14 : 7) + 18) * (side == 0 ? -1 : 1), state.menuPanel.y);
                    // The same sprite is advanced after each of the three draws, so the three
                    // copies show successive animation frames.
                    this.advanceFrame(sprite);
                }
        }

    }

    /**
     * Runs one frame of the player's current action, chosen by hazardCount, in the facing stored
     * in waterAmount. Walking actions move the position, then applyTileEffects may undo the move
     * through savedPos. The method then draws the fire and action sprites, and the oxygen and
     * redraw tiles, and advances the action sprite's frame.
     */
    public final void updatePlayerAction() {
        byte dir = state.waterAmount;
        byte action = state.hazardCount;
        ChannelBuffer sprite = state.fireSlots[dir];
        // Must be taken before any movement below so that applyActionResult can restore the
        // pre-move position.
        this.savedPos.x = state.menuPanel.x;
        this.savedPos.y = state.menuPanel.y;

        switch (action) {
            case 1:
            case 11:
                // Moves only when the facing already shown last frame matches, so the first frame
                // after a turn only turns the sprite.
                if (state.shownFacing == state.waterAmount) {
                    // Walking steps 4 pixels; action 11 adds difficulty, so difficulty 2 gives 6
                    // pixels per frame.
                    state.menuPanel.x = (short) (state.menuPanel.x + state.directionOffsets[dir][0] * (4 + state.difficulty * GameState.boolToByte(action == 11)));
                    state.menuPanel.y = (short) (state.menuPanel.y + state.directionOffsets[dir][1] * (4 + state.difficulty * GameState.boolToByte(action == 11)));
                    this.clampPlayerToMap();
                }
                applyTileEffects();
                sprite = state.personSlots[state.waterAmount];
                break;
            case 2:
                if (state.shownFacing == state.waterAmount) {
                    // Action 2 steps a fixed 10 pixels, with the same rule that a turn costs one
                    // frame.
                    state.menuPanel.x = (short) (state.menuPanel.x + state.directionOffsets[dir][0] * 10);
                    state.menuPanel.y = (short) (state.menuPanel.y + state.directionOffsets[dir][1] * 10);
                    this.clampPlayerToMap();
                }
                sprite = state.doorSlots[dir];
                applyTileEffects();
                break;
            case 3:
                // Action 3 moves 10 pixels every frame regardless of facing changes.
                state.menuPanel.x = (short) (state.menuPanel.x + state.directionOffsets[dir][0] * 10);
                state.menuPanel.y = (short) (state.menuPanel.y + state.directionOffsets[dir][1] * 10);
                sprite = state.itemSlots[dir];
                this.clampPlayerToMap();
                // advanceFrame holds non-looping sprites at count - 1, so this detects that the
                // animation has finished. The action then ends and the landing tile is probed
                // directly from the synced tile position.
                if (sprite.cursor >= sprite.count - 1) {
                    state.hazardCount = 0;
                    syncTileFromPlayer();
                    applyActionResult(state.spriteRenderer.probePlayerTile());
                } else {
                    applyTileEffects();
                }
                break;
            case 4:
                sprite = state.exitSlots[dir];
                break;
            case 5:
            case 9:
                // Action 5 uses the hazard animation and action 9 the exit animation; when either
                // finishes, the actor is moved and the action resets to 0.
                if ((sprite = action == 5 ? state.hazardSlots[dir] : state.exitSlots[dir]).cursor >= sprite.count - 1) {
                    state.spriteRenderer.moveActor();
                    state.hazardCount = 0;
                }
                break;
            case 6:
                sprite = state.activePerson;
                // Keeps input delayed by at least one frame while this action lasts.
                if (GameState.inputDelay < 1) {
                    GameState.inputDelay = 1;
                }

                // Drains health by twice burnRate each frame; once it reaches zero the stage
                // switches to state 3.
                state.health -= state.burnRate * 2;
                if (state.health <= 0) {
                    GameController.stage.setState(3);
                }
                break;
            case 7:
                sprite = state.activeItem;
                // The rescue flag is raised only once the item animation reaches its last frame;
                // the action itself is not reset here.
                if (sprite.cursor >= sprite.count - 1) {
                    state.isRescuing = true;
                }
                break;
            case 10:
                // Sound 7 plays unless redCardCount is 2.
                GameController.stage.playSoundIf(state.redCardCount != 2, 7);
                sprite = state.activeDoor;
                if (sprite.cursor >= sprite.count - 1) {
                    state.hazardCount = 0;
                }

                // The text sits 20 pixels above the door sprite's top, using the door frame's
                // vertical anchor.
                DrawUtil.drawTextCenter(this.graphics, state.menuPanel.x, state.menuPanel.y - state.activeDoor.getFlag() - 20, "LEVEL UP");
                break;
            case 12:
                sprite = state.personSlots[state.waterAmount];
                // Makes the person sprite loop instead of stopping on its last frame.
                sprite.enabled = true;
        }

        // The fire sprite is drawn first so that the action sprite appears on top of it.
        this.drawSpriteAtPoint(state.activeFire, state.menuPanel);
        drawSpriteAtPoint(sprite, state.menuPanel);
        if (state.needsOxygen && state.oxygen > 0 && dir != 1) {
            // Facing 1 is excluded above, so this maps facing 0, 2 and 3 to indexes 0, 1 and 2 for
            // the oxygen tiles and their anchors.
            this.tempDir = (byte) (dir >= 2 ? dir - 1 : dir);
            // When facing 2 with an action other than 0 or 4, the tile shifts 3 pixels further
            // left.
            DrawUtil.drawTile(this.graphics, 2, state.menuPanel.x - sprite.getType() + GameState.frameAnchorX[49 + this.tempDir] - 3 * GameState.boolToByte(dir == 2 && state.hazardCount != 0 && state.hazardCount != 4), state.menuPanel.y - sprite.getFlag() + GameState.frameAnchorY[49 + this.tempDir], 40 + this.tempDir);
        }

        // One-shot marker tile drawn 10 pixels above the player, then cleared so that it shows for
        // a single frame.
        if (state.needsRedraw) {
            DrawUtil.drawTile(this.graphics, 3, state.menuPanel.x + 3, state.menuPanel.y - 10, 155);
            state.needsRedraw = false;
        }

        // Recording the facing here is what lets the next frame's move check tell a turn from a
        // step.
        state.shownFacing = state.waterAmount;
        this.advanceFrame(sprite);
    }

    /**
     * Looping sprites (enabled) wrap to frame 0; others step back and stay on their last frame.
     * With a count of 4, cursor 3 becomes 0 when looping and stays 3 otherwise, which is why
     * callers test cursor >= count - 1 for "finished".
     */
    public final void advanceFrame(ChannelBuffer sprite) {
        ++sprite.cursor;
        if (sprite.cursor >= sprite.count) {
            if (sprite.enabled) {
                sprite.cursor = 0;
            } else {
                --sprite.cursor;
            }
        }

    }

    /**
     * Tabs are 30 by 19 pixels, sit directly above itemList and are placed left to right by index.
     */
    public final void drawTab(Graphics graphics, int index, boolean selected) {
        DrawUtil.setRect(this.scratchRect, state.itemList.x + index * 30, state.itemList.y - 19, 30, 19);
        DrawUtil.drawButton(graphics, this.scratchRect, 8158332, selected ? 5066061 : 2631720, 2631720, false);
        if (selected) {
            graphics.setColor(2631720);
            short right = (short) (this.scratchRect.x + this.scratchRect.width);

            // Rows 0, 1 and 2 start at right - 5, right - 3 and right - 1 and end at right, so the
            // lines step down and shorten into a diagonal at the selected tab's top-right corner.
            for (byte row = 0; row < 3; ++row) {
                DrawUtil.drawLineAt(graphics, (short) (right - 5 + row * 2), (short) (this.scratchRect.y + row), right, (short) (this.scratchRect.y + row));
            }
        }

        // The tab icon is tile 92 plus the tab index.
        DrawUtil.drawTile(graphics, 3, this.scratchRect.x + 3, this.scratchRect.y + 3, 92 + index);
        // Leaves scratchRect at the next tab position.
        this.scratchRect.x += 30;
    }

    /**
     * Shows message 0 when the first timer is zero. Otherwise it lays out cells in three columns
     * 30 pixels apart and two rows 25 apart, and stops at the first zero timer; slot 4 lands in
     * column 1, row 1, at x + 36, y + 29.
     */
    public final void drawInventory() {
        if (state.slotTimers[0] == 0) {
            drawStatusIcon(0);
        } else {
            for (byte slot = 0; slot < 6; ++slot) {
                if (state.slotTimers[slot] == 0) {
                    return;
                }

                DrawUtil.setRect(this.scratchRect, state.itemList.x + 6 + slot % 3 * 30, state.itemList.y + 4 + slot / 3 * 25, 25, 20);
                DrawUtil.setClip(this.graphics, this.scratchRect);
                this.drawPanelFrame();
                // The cell icon is tile 99 plus that slot's timer value.
                DrawUtil.drawTile(this.graphics, 3, this.scratchRect.x + 7, this.scratchRect.y + 5, state.slotTimers[slot] + 99);
            }
        }

    }

    /**
     * Centres message status horizontally under itemList, 2 pixels below its bottom edge.
     */
    public final void drawStatusIcon(int status) {
        drawIcon(state.itemList.x + state.itemList.width / 2, state.itemList.y + state.itemList.height + 2, status);
    }

    public final void drawIcon(int x, int y, int messageIndex) {
        // status or messageIndex must be a valid index into state.messages.
        DrawUtil.drawTextCenter(this.graphics, x, y + 4, state.messages[messageIndex]);
    }

    /**
     * Uses scratchRect as set by the caller. It paints the cell, then a darker band derived
     * through insetRectXY and moved 8 pixels down, and then lighter top and left edge lines.
     */
    public final void drawPanelFrame() {
        DrawUtil.drawRectColor(this.graphics, this.scratchRect, 4276545);
        DrawUtil.insetRectXY(this.secondRect, this.scratchRect, 0, 8);
        this.secondRect.y += 8;
        DrawUtil.drawRectColor(this.graphics, this.secondRect, 3026478);
        this.graphics.setColor(8158332);
        DrawUtil.drawLineAt(this.graphics, this.scratchRect.x + 1, this.scratchRect.y, this.scratchRect.x + this.scratchRect.width - 2, this.scratchRect.y);
        DrawUtil.drawLineAt(this.graphics, this.scratchRect.x, this.scratchRect.y + 2, this.scratchRect.x, this.scratchRect.y + this.scratchRect.height - 3);
    }

    public final void drawEquipmentGrid() {
        for (byte slot = 0; slot < state.slotLimit; ++slot) {
            // Four cells per row, 23 pixels apart; slots 4 and up wrap to a second row 28 pixels
            // lower, so slot 5 sits at x + 27, y + 38.
            DrawUtil.setRect(this.scratchRect, state.itemList.x + 4 + (slot > 3 ? slot - 4 : slot) * 23, state.itemList.y + 10 + (slot > 3 ? 28 : 0), 21, 24);
            DrawUtil.setClip(this.graphics, this.scratchRect);
            // The cursor cell is highlighted only on blink frames, with a different fill colour in
            // drop mode.
            if (GameState.cursorPos == slot && state.blink) {
                DrawUtil.drawPanel(this.graphics, this.scratchRect, state.dropMode ? 16711680 : 4276545, 8158332, 8158332, false);
            } else {
                this.drawPanelFrame();
            }

            if (this.isSlotFilled(slot)) {
                // Statuses 67 and 68 map to tiles 79 and 80 and every other status maps to status
                // + 70; the tile is centred with the sprite table's width and height entries at
                // indexes 2 and 3.
                short icon = (short) (state.slotStatus[slot] >= 67 && state.slotStatus[slot] <= 68 ? state.slotStatus[slot] + 12 : state.slotStatus[slot] + 70);
                DrawUtil.drawTile(this.graphics, 3, this.scratchRect.x + this.scratchRect.width / 2 - DrawUtil.spriteTable[icon][2] / 2, this.scratchRect.y + this.scratchRect.height / 2 - DrawUtil.spriteTable[icon][3] / 2, icon);
                // A count appears only for stacks above 1, right-aligned 8 pixels above the cell
                // bottom.
                if (state.slotDelay[slot] > 1) {
                    this.drawNumberAligned(0, state.slotDelay[slot], false, (short) (this.scratchRect.x + this.scratchRect.width - 1), (short) (this.scratchRect.y + this.scratchRect.height - 8), (byte) 0);
                }
            }
        }

        short left = (short) (state.itemList.x + 6);
        short top = (short) (state.itemList.y + state.itemList.height - 14);
        DrawUtil.drawTile(this.graphics, 2, left, top, 136);
        DrawUtil.setRect(this.scratchRect, left + 26, top, 15, 10);
        DrawUtil.setClip(this.graphics, this.scratchRect);
        // In drop mode the toggle tile is drawn 1 pixel right and down, and the label switches
        // from message 17 to 47.
        DrawUtil.drawTile(this.graphics, 2, this.scratchRect.x + GameState.boolToByte(state.dropMode), this.scratchRect.y + GameState.boolToByte(state.dropMode), 137);
        DrawUtil.drawText(this.graphics, left + 44, top + 3, state.messages[state.dropMode ? 47 : 17]);
        DrawUtil.drawTile(this.graphics, 2, left + 70, top, 138);
        // The description of the item under the cursor appears only when that slot holds
        // something.
        if (this.isSlotFilled(GameState.cursorPos)) {
            drawStatusIcon(state.slotStatus[GameState.cursorPos]);
        }

    }

    /**
     * A slot counts as filled only when both its status and its count are positive.
     */
    public final boolean isSlotFilled(int pos) {
        return state.slotStatus[pos] > 0 && state.slotDelay[pos] > 0;
    }

    public final void drawStatsPanel() {
        // Four rows spaced 16 pixels apart; rows 0 and 1 get a 19-pixel box for one number, and
        // rows 2 and 3 get a 56-pixel box for "current/limit".
        for (byte row = 0; row < 4; ++row) {
            // holds the row's y position until the switch replaces it with the number to show
            int value = state.itemList.y + 10 + row * 16;
            DrawUtil.drawTile(this.graphics, 3, state.itemList.x + 6, value, 96 + row);
            DrawUtil.setRect(this.scratchRect, state.itemList.x + 36, value, row < 2 ? 19 : 56, 10);
            DrawUtil.setClip(this.graphics, this.scratchRect);
            DrawUtil.drawFrame(this.graphics, this.scratchRect, 5723735, 8158332, 8158332, 8158332);
            int prefix = 0;
            boolean showPrefix = row >= 2;
            switch (row) {
                case 0:
                    // The level is stored from 0, so 1 is added for display.
                    value = state.experienceLevel + 1;
                    break;
                case 1:
                    value = state.slotLimit;
                    break;
                case 2:
                    prefix = state.experience;
                    value = state.experienceNeeded;
                    break;
                case 3:
                    prefix = state.health;
                    value = state.maxHealth;
            }

            // Right-aligns inside the box 1 pixel from its edge; for rows 2 and 3 the limit is
            // drawn first, then a slash, then the current value to its left, giving for example
            // "35/100".
            this.drawNumberAligned(prefix, value, showPrefix, (short) (this.scratchRect.x + this.scratchRect.width - 1), (short) (this.scratchRect.y + 1), (byte) 0);
            // The same message 60 is drawn below the panel on every row.
            this.drawStatusIcon(60);
        }

        DrawUtil.drawTile(this.graphics, 3, state.itemList.x + 62, state.itemList.y + 4, 95);
    }

    public final void drawActiveTab() {
        // state.difficulty doubles as the selected tab index.
        this.drawTab(this.graphics, state.difficulty, true);
    }

    public final void updateBars() {
        // hasRoom always returns false, so the bars are redrawn every call.
        if (!hasRoom(state.healthBox, state.shownHealth == state.health)) {
            // The bars sit inside healthBox, inset 1 pixel on each side, each 2 pixels tall.
            DrawUtil.copyRect(this.scratchRect, state.healthBox);
            ++this.scratchRect.x;
            ++this.scratchRect.y;
            this.scratchRect.height = 2;
            this.scratchRect.width -= 2;
            short fullWidth = this.scratchRect.width;
            // Width of the first bar is the fraction (health+1)/maxHealth of fullWidth, computed in
            // twentieths so it stays in integers; with health 9, maxHealth 20 and fullWidth 40 this
            // gives 10*20/20*40/20 = 20. A maxHealth of zero throws.
            this.scratchRect.width = (short) ((state.health + 1) * 20 / state.maxHealth * fullWidth / 20);
            DrawUtil.setClip(this.graphics, this.scratchRect);
            // The health bar changes colour when oxygen is required and has run out.
            DrawUtil.drawRectColor(this.graphics, this.scratchRect, state.needsOxygen && state.oxygen <= 0 ? 5592405 : 13121847);
            // The experience bar sits 3 pixels below the health bar.
            this.scratchRect.y += 3;
            this.scratchRect.height = 2;
            // Second bar uses the same twentieths scaling with experience+1 over experienceNeeded,
            // capped by min at fullWidth; an experienceNeeded of zero throws.
            this.scratchRect.width = (short) GameState.min((state.experience + 1) * 20 / state.experienceNeeded * fullWidth / 20, fullWidth);
            DrawUtil.setClip(this.graphics, this.scratchRect);
            DrawUtil.drawRectColor(this.graphics, this.scratchRect, 364542);
            state.shownHealth = state.health;
        }

    }

    public final void drawItemIcon() {
        // The item icon tile is 70 plus the current slot's item.
        DrawUtil.drawTile(this.graphics, 3, state.itemBox.x + 4, state.itemBox.y + 1, 70 + state.getSlotItem());
    }

    public final void updateItemIcon() {
        if (!hasRoom(state.itemBox, state.getSlotItem() == state.shownItem)) {
            drawItemIcon();
            state.shownItem = state.getSlotItem();
        }

    }

    public final void drawOxygen() {
        if (state.needsOxygen && state.oxygen > 0) {
            // The oxygen tile and count are drawn just above itemBox and only while oxygen is
            // needed and remains; the count is right-aligned to itemBox.x + 20.
            DrawUtil.drawTile(this.graphics, 3, state.itemBox.x, state.itemBox.y - 21, 75);
            this.scratchRect.width += 5;
            this.drawNumberString(state.oxygen, (short) (state.itemBox.x + 20), (short) (state.itemBox.y - 10), (byte) 0, false);
        }

    }

    public final void updateStock() {
        if (!hasRoom(state.stockBox, state.getSlotStock() == state.cursorIndex)) {
            // Only the last two decimal digits are shown: a stock of 37 draws 3 and 7, and 123
            // draws 2 and 3.
            this.drawTwoDigits(state.getSlotStock() / 10 % 10, state.getSlotStock() % 10, state.stockBox.x, state.stockBox.y);
            // Stores the shown stock, truncated to a byte.
            state.cursorIndex = (byte) state.getSlotStock();
        }

    }

    public final void drawTwoDigits(int tens, int ones, int x, int y) {
        // Digits are placed 9 pixels apart, as tiles 57 and up.
        this.drawNumber(tens, ones, x, y, 9);
    }

    public final void drawDigit(int digit, int x, int y) {
        this.drawDigitSprite(digit, x, y, 57);
    }

    public final void drawNumber(int first, int second, int x, int y, int spacing) {
        this.drawDigit(first, x, y);
        this.drawDigit(second, x + spacing, y);
    }

    public final void drawDigitSprite(int digit, int x, int y, int baseTile) {
        DrawUtil.drawTile(this.graphics, 3, x, y, baseTile + digit);
    }

    /**
     * The value's digits are drawn ending at right; when showPrefix is set, a slash and then the
     * prefix are drawn leftwards from where the value ended.
     */
    public final void drawNumberAligned(int prefix, int value, boolean showPrefix, short right, short y, byte gap) {
        right = this.drawNumberString(value, right, y, gap, showPrefix);
        if (showPrefix) {
            this.drawNumberString(prefix, right, y, gap, false);
        }

    }

    /**
     * Draws value right-aligned, one digit tile (81 + digit) every 6 + gap pixels, and returns the
     * new left edge. Value 305 with right 100 and gap 0 stores digits 5, 0, 3 and draws them at x
     * 94, 88 and 82; withSlash adds tile 91 at 76 and returns 75.
     */
    public final short drawNumberString(int value, short right, short y, byte gap, boolean withSlash) {
        byte count = 0;
        if (value != 0) {
            int rest = value;

            do {
                this.digits[count++] = (byte) (rest % 10);
                rest /= 10;
            } while (rest > 0);
        } else {
            // Zero still produces one "0" digit, since the loop above would skip it.
            this.digits[count++] = 0;
        }

        short step = (short) (6 + gap);
        short x = right;

        for (byte index = 0; index < count; ++index) {
            x = (short) (x - step);
            DrawUtil.drawTile(this.graphics, 3, x, y, this.digits[index] + 81);
        }

        if (withSlash) {
            x = (short) (x - step);
            DrawUtil.drawTile(this.graphics, 3, x, y, 91);
            // One extra pixel of space is left between the slash and whatever is drawn next to its
            // left.
            --x;
        }

        return x;
    }

    public final void updatePersons() {
        if (!hasRoom(state.personBox, state.personsRescued == state.shownCount)) {
            // Draws "rescued/total" as single digit tiles, with tile 67 as the separator.
            this.drawDigit(state.personsRescued, state.personBox.x, state.personBox.y);
            DrawUtil.drawTile(this.graphics, 3, state.personBox.x + 8, state.personBox.y, 67);
            this.drawDigit(state.personTotal, state.personBox.x + 14, state.personBox.y);
            state.shownCount = state.personsRescued;
        }
    }

    public final void updateTime() {
        if (!hasRoom(state.timeBox, state.timeLeft == state.shownTime)) {
            // formatTime fills four digits in timeDigits, drawn as two pairs with tile 68 between
            // them, 17 pixels in.
            DrawUtil.formatTime(state.timeDigits, state.timeLeft);
            this.drawTwoDigits(state.timeDigits[0], state.timeDigits[1], state.timeBox.x, state.timeBox.y);
            DrawUtil.drawTile(this.graphics, 3, state.timeBox.x + 17, state.timeBox.y, 68);
            this.drawTwoDigits(state.timeDigits[2], state.timeDigits[3], state.timeBox.x + 23, state.timeBox.y);
            state.shownTime = state.timeLeft;
        }
    }

    /**
     * Redraws each HUD element in a fixed order; the hasRoom checks never skip an element.
     */
    public final void updateHud() {
        drawOxygen();
        updateBars();
        // While the hose refills, the item icon is drawn only on blink frames, so it flashes.
        if (!state.hoseRefilling) {
            updateItemIcon();
        } else if (state.blink) {
            drawItemIcon();
        }

        updateStock();
        updatePersons();
        updateTime();
    }

    public final void drawSparkles() {
        byte tick;
        if ((tick = state.itemTick) <= 0) {
            return;
        }

        // Tick parity picks frame 0 or 1. Even ticks use frame 0 and divisor 2, so a corner offset
        // of 10 becomes 5; odd ticks use the full offset, and the four sprites pulse in and out
        // around sprayTarget.
        state.activeExit.cursor = (byte) (tick & 1);
        byte divisor = (byte) (2 - state.activeExit.cursor);

        for (byte corner = 0; corner < 4; ++corner) {
            drawSpriteRaw(state.activeExit, (short) (state.sprayTarget.x + state.sprayOffsets[corner][0] / divisor), (short) (state.sprayTarget.y + state.sprayOffsets[corner][1] / divisor));
        }
    }

    /**
     * Draws the hose spray in 8-pixel segments from the hose offset in the current facing. Only
     * the outermost segment probes the map; a hit sets the stage target, wears down the current
     * item and extends fireTick by one before returning.
     */
    public final void fireAttack() {
        byte fireTick = state.fireTick;
        byte dir = state.waterAmount;
        if (fireTick <= 0) {
            return;
        }
        // Shifting left by 3 multiplies the direction offsets by 8, one segment length.
        int stepX = state.directionOffsets[dir][0] << 3;
        int stepY = state.directionOffsets[dir][1] << 3;
        int x = state.menuPanel.x + state.hoseOffsets[dir][0];
        int y = state.menuPanel.y + state.hoseOffsets[dir][1];
        byte segment = 0;

        // Number of spray segments grows as fireTick falls: sprayLength 5 with fireTick 3 gives
        // three segments.
        while (segment < state.sprayLength + 1 - fireTick) {
            // Each segment flips its stored flag every frame, so adjacent frames alternate sprite
            // frames per segment.
            state.activeExit.cursor = GameState.boolToByte(state.solidTiles[segment]);
            state.solidTiles[segment] = !state.solidTiles[segment];
            x += stepX;
            y += stepY;
            drawSpriteRaw(state.activeExit, (short) x, (short) y);
            byte side = 0;

            while (true) {
                if (side >= 2) {
                    segment++;
                    break;
                }

                // Side 0 probes at the segment point; side 1 probes 8 pixels further in x for
                // facings 0 and 1, or in y for facings 2 and 3.
                byte sideX = (byte) (GameState.boolToByte(side == 1) * GameState.boolToByte(dir <= 1) * 8);
                byte sideY = (byte) (GameState.boolToByte(side == 1) * GameState.boolToByte(dir > 1) * 8);
                int probeX = x + sideX;
                int probeY = y + sideY;
                byte tile;
                // Only the outermost segment (index sprayLength - fireTick) probes the map; segment
                // 0 facing direction 0 is skipped, and on side 0 a tile of 1 is ignored. Probing
                // divides pixels by 16 to get tile coordinates.
                if (state.waterAmount == 0 && segment == 0 || segment != state.sprayLength - fireTick || (tile = state.spriteRenderer.probeTile(probeX / 16, probeY / 16)) <= 0 || side == 0 && tile == 1) {
                    // Leaves x and y at the segment point, since probeX - sideX is x again.
                    x = probeX - sideX;
                    y = probeY - sideY;
                    side++;
                    continue;
                }

                // Every fifth hit lowers the current slot's count by 1 through subClamped, with 0
                // as the floor.
                ++state.hitCounter;
                if (state.hitCounter > 4) {
                    state.hitCounter = 0;
                    state.slotDelay[state.currentSlot] = (short) GameState.subClamped(state.slotDelay[state.currentSlot], 1, 0);
                }

                // A side-1 hit on tile 1 moves the target back by the 8-pixel side offset, so it
                // lands on the segment's own column or row.
                if (side == 1 && tile == 1) {
                    GameController.stage.setTarget(probeX - 8 * GameState.boolToByte(dir <= 1), probeY - 8 * GameState.boolToByte(dir >= 2), tile);
                } else {
                    GameController.stage.setTarget(probeX, probeY, tile);
                }

                // A hit ends the spray for this frame.
                ++state.fireTick;
                return;
            }
        }

    }

    public final void drawScreen() {
        drawActiveTab();
        // Difficulty 0, 1 and 2 select the stats, equipment and inventory panels; any other value
        // shows only the tab.
        switch (state.difficulty) {
            case 0:
                this.drawStatsPanel();
                return;
            case 1:
                this.drawEquipmentGrid();
                return;
            case 2:
                this.drawInventory();
            default:
        }
    }

    public final void fetchTargetPoint() {
        // needsReload is used as a 1-based index, so it must be at least 1 here.
        this.targetPos.x = (short) state.spriteRenderer.targetX[GameState.needsReload - 1];
        this.targetPos.y = (short) state.spriteRenderer.targetY[GameState.needsReload - 1];
    }

    public final void drawCursor() {
        if (state.redCardCount == 1) {
            this.fetchTargetPoint();

            // One ring is drawn, or two on blink frames; ring 1 is a radius-5 circle centred on
            // the target point, and ring 0 a radius-1 dot.
            for (byte ring = 0; ring < 1 + GameState.boolToByte(state.blink & true); ++ring) {
                // The map is drawn at 2 pixels per tile from itemList's origin.
                DrawUtil.setRect(this.scratchRect, state.itemList.x + this.targetPos.x * 2 + 1 - ring * 2 - ring * 4, (short) (state.itemList.y + this.targetPos.y * 2 + 1 - ring * 2 - ring * 4), ring * 8, ring * 8);
                DrawUtil.setClip(this.graphics, this.scratchRect);
                DrawUtil.drawCircle(this.graphics, (short) (this.scratchRect.x + ring * 4), (short) (this.scratchRect.y + ring * 4), ring * 4 + 1, 16776960);
            }
        }

        if (!state.blink) {
            // The player dot is at tile hudPanel plus the drawX and drawY offsets, also at 2
            // pixels per tile, and shows only on non-blink frames.
            DrawUtil.setRect(this.scratchRect, state.itemList.x + (state.drawX + state.hudPanel.x) * 2 - 3, state.itemList.y + (state.drawY + state.hudPanel.y) * 2 - 3, 6, 6);
            DrawUtil.setClip(this.graphics, this.scratchRect);
            DrawUtil.fillCircle(this.graphics, (short) (this.scratchRect.x + 3), (short) (this.scratchRect.y + 3), 3, 16777215);
        }

    }

    public final void syncTileFromPlayer() {
        // Converts pixels to 16-pixel tiles: x 70 gives tile 4.
        state.hudPanel.x = (short) (state.menuPanel.x / 16);
        state.hudPanel.y = (short) (state.menuPanel.y / 16);
    }

    /**
     * Probes the two collision corners for dir and stops at the first positive tile. hudPanel is
     * left at the last corner probed, which applyTileEffects then uses for its target test.
     */
    public final byte probeDirection(byte dir) {
        byte tile = 0;

        for (byte corner = 0; corner < 2; ++corner) {
            state.hudPanel.x = (short) ((state.menuPanel.x + state.collisionBoxes[dir][corner][0]) / 16);
            state.hudPanel.y = (short) ((state.menuPanel.y + state.collisionBoxes[dir][corner][1]) / 16);
            tile = state.spriteRenderer.probePlayerTile();
            if (tile > 0) {
                break;
            }
        }

        return tile;
    }

    public final void applyTileEffects() {
        int blocked = 0;
        byte tile;
        // Only a positive tile from either corner triggers a reaction.
        if ((tile = this.probeDirection(state.waterAmount)) > 0) {
            this.applyActionResult(tile);
        }

        // Reaching the first target tile while redCardCount is 1 and needsReload is 1 switches the
        // stage to state 2 and cancels any walking action.
        if (state.redCardCount == 1 && GameState.needsReload == 1 && state.spriteRenderer.targetX[0] == state.hudPanel.x + state.drawX && state.spriteRenderer.targetY[0] == state.hudPanel.y + state.drawY) {
            GameController.stage.setState(2);
            if (state.hazardCount == 1 || state.hazardCount == 11 || state.hazardCount == 2) {
                state.hazardCount = 0;
            }
        }

    }

    /**
     * Tries up to four facings, starting from moveDirection, the last facing stored, and turning one step
     * at a time, until an open one is found.
     */
    public final void rotateFacing() {
        byte attempts = 0;
        byte direction = state.moveDirection;
        state.waterAmount = direction;

        do {
            if (this.findOpenDirection()) {
                break;
            }

            // Facing wraps modulo 4, so starting from 3 the tries are 3, 0, 1 and 2.
            // findOpenDirection may itself change the facing on success; after four failures the
            // facing ends back at moveDirection.
            state.waterAmount = (byte) (++direction % 4);
            ++attempts;
        } while (attempts < 4);

    }

    /**
     * Scans 1 to 6 tiles out on both sides of the player tile along the axis chosen from the
     * facing. At the first distance where exactly one side is tile 1, it turns away from that side
     * onto the other axis, sets pressure to 2 and returns true. Distances where both or neither
     * side is tile 1 are passed over.
     */
    public final boolean findOpenDirection() {
        byte distance = 1;

        while (distance < 7) {
            byte axis = (byte) (state.waterAmount / 2);
            byte before = state.spriteRenderer.probeTile(state.hudPanel.x + distance * this.moveOffsets[axis][0][0], state.hudPanel.y + distance * this.moveOffsets[axis][0][1]);
            byte after = state.spriteRenderer.probeTile(state.hudPanel.x + distance * this.moveOffsets[axis][1][0], state.hudPanel.y + distance * this.moveOffsets[axis][1][1]);
            if (before == 1 || after == 1) {
                if (before != 1 || after != 1) {
                    switch (state.waterAmount) {
                        case 0:
                        case 1:
                            // A wall only on the "before" side turns facings 0 and 1 to 3; a wall
                            // only on the "after" side turns them to 2.
                            state.waterAmount = (byte) (after != 1 ? 3 : 2);
                            break;
                        case 2:
                        case 3:
                            state.waterAmount = (byte) (after != 1 ? 0 : 1);
                    }

                    state.pressure = 2;
                    return true;
                }

                ++distance;
            } else {
                ++distance;
            }
        }

        return false;
    }

    /**
     * Reacts to a probed tile and undoes this frame's move by restoring savedPos, so it relies on
     * updatePlayerAction having set savedPos first. Tile 3 lets the stage decide, tile 1 blocks
     * and may rotate the facing, and any other positive tile starts action 6, whose frames drain
     * health.
     */
    public final void applyActionResult(byte action) {
        boolean restore = false;

        if (action == 3) {
            // The stage's tile interaction decides whether the move is undone; the action resets
            // unless it is action 3.
            restore = GameController.stage.interactTile();
            if (state.hazardCount != 3) {
                state.hazardCount = 0;
            }
        } else if (action > 0) {
            if (action == 1) {
                restore = true;
                if (state.hazardCount == 1 || state.hazardCount == 11) {
                    rotateFacing();
                }
            } else if (state.hazardCount != 3 || state.itemSlots[state.waterAmount].cursor >= state.itemSlots[state.waterAmount].count - 1) {
                state.hazardCount = 6;
                GameController.stage.playSoundIf(state.redCardCount != 3, 11);
            }
        }

        if (restore) {
            state.menuPanel.x = this.savedPos.x;
            state.menuPanel.y = this.savedPos.y;
            this.syncTileFromPlayer();
        }

    }

    public final void drawTargetArrow() {
        fetchTargetPoint();
        // The arrow shows only when the player differs from the target on both axes; a shared row
        // or column hides it.
        if (this.targetPos.x != state.hudPanel.x + state.drawX && this.targetPos.y != state.hudPanel.y + state.drawY) {
            DrawUtil.drawTile(this.graphics, 3, GameState.viewport.width - 20, 4, 156 + directionBetween(state.hudPanel.x + state.drawX, state.hudPanel.y + state.drawY, this.targetPos.x, this.targetPos.y));
        }
    }

    /**
     * Returns 3 for a target left and above, 2 for left and not above, 0 for not left and above,
     * and 1 otherwise. From (5, 5) to (2, 9) the target is left and below, giving 2.
     */
    public final byte directionBetween(int fromX, int fromY, int toX, int toY) {
        return (byte) (fromX > toX ? fromY > toY ? 3 : 2 : fromY > toY ? 0 : 1);
    }

    public final void drawSpriteAtPoint(ChannelBuffer sprite, Rect point) {
        this.drawSpriteAtXY(sprite, (int) point.x, (int) point.y);
    }

    public final void drawSpriteAtXY(ChannelBuffer node, int x, int y) {
        // Subtracts the frame's anchor offsets (getType for x, getFlag for y) so that x and y name
        // the sprite's anchor point rather than its corner.
        this.drawSpriteRaw(node, (short) (x - node.getType()), (short) (y - node.getFlag()));
    }

    public final void drawSpriteRaw(ChannelBuffer node, short x, short y) {
        // The frame is chosen by the sprite's getValue from DrawUtil.spriteTable and drawn on
        // layer 2.
        DrawUtil.drawSpriteClipped(this.graphics, 2, x, y, DrawUtil.spriteTable, node.getValue(), false, (short) 0, (short) 0, true);
    }

    public final void drawImageRegion(int tile, int x, int y, int offsetX, int offsetY) {
        // The tile is drawn at x, y shifted by the offset, and the same offset is passed on to
        // drawTileOffset.
        DrawUtil.drawTileOffset(this.graphics, 3, x + offsetX, y + offsetY, tile, true, (short) offsetX, (short) offsetY);
    }

    // Never reports the area as current, so callers always redraw.
    public final boolean hasRoom(Rect r, boolean val) {
        return false;
    }
}
