/*
 * Loads a level's map layers from bundled text resources and keeps each layer as two packed 32 by
 * 28 short grids. It answers queries on those grids and draws the visible part every frame.
 * loadLevel calls loadChunk once per layer: the 'p' resource supplies hex tile words, and the 'a'
 * resource supplies one-letter commands that place fire, items and start positions. The per-frame
 * methods work on layer GameState.needsReload - 1, over a window of lastDir columns by lastAction
 * rows starting at state.drawX, state.drawY. drawMap grows fire, drawCell draws items and runs the
 * countdown that moveActor starts, and setViewport and setCursor keep the view fields in step.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class LevelLoader {
    public HudRenderer hudRenderer;
    public InputStream input;
    public GameData state;
    /**
     * Copied from state.blink at the start of drawMap; XORed with column parity, it picks the fire
     * animation frame.
     */
    public boolean flipped;
    /**
     * Set by drawMap when fire grew or spread this pass; it decides whether sound 11 is played.
     */
    public boolean dirty;
    /**
     * Set by updateViewOffset when the clamp actually moved the view; nothing here clears it.
     */
    public boolean viewportMoved;
    /**
     * View origin before the last updateViewOffset, used to detect whether the view moved.
     */
    public byte lastViewX;
    public byte lastViewY;
    /**
     * Anchor cell of the last multi-cell item drawCell drew; drawMap resets it to 0,0 each pass so
     * a cell of the same item visited next is skipped.
     */
    public byte lastCursorX;
    public byte lastCursorY;
    /**
     * Per-layer positions read from M commands (argA 1 goes to start, other values go to end);
     * setupLayer and returnToStart use them as viewport origins.
     */
    public byte[] startX = new byte[3];
    public byte[] startY = new byte[3];
    public byte[] targetX = new byte[3];
    public byte[] targetY = new byte[3];
    public byte[] endX = new byte[2];
    public byte[] endY = new byte[2];
    public byte[] altX = new byte[2];
    public byte[] altY = new byte[2];
    // tilesA: bits 0-8 background tile, bit 9 solid, bit 10 marked, bits 11-12 type
    public short[][][] tilesA;
    // tilesB: bits 0-2 stage, bit 3 lock, bits 4-9 count, bits 10-11 kind
    public short[][][] tilesB;
    /**
     * Scratch digit values left by the last parseHexTriplet call.
     */
    public int hexHigh;
    public int hexMid;
    public int hexLow;
    /**
     * Holds the three characters of one tile word.
     */
    public byte[] readBuf3 = new byte[3];
    /**
     * Value of the last tile word that parsed; a failed read leaves it unchanged.
     */
    public short lastWord;
    /**
     * Holds the six digit characters after a command letter.
     */
    public byte[] readBuf6 = new byte[6];
    /**
     * Command letter and its three numbers, filled by readCommand and consumed by applyCommand.
     */
    public byte commandType;
    public byte argA;
    public byte argB;
    public byte argC;

    public LevelLoader(HudRenderer hudRenderer) {
        this.hudRenderer = hudRenderer;
        // state is read once here, so this loader keeps using that object.
        state = GameController.player;
    }

    /**
     * The map is 32 columns by 28 rows, so for example (32, 0) and (-1, 5) are outside and (31,
     * 27) is inside.
     */
    public final boolean isOutside(int x, int y) {
        if (x < 0 || y < 0 || x >= 32 || y >= 28) {
            return true;
        }
        return false;
    }

    /**
     * level is 1-based, because fireLevels is indexed with level - 1. When partialOnly is true,
     * only the tile grids are loaded: commands are skipped and the view is not positioned.
     */
    public final void loadLevel(int level, boolean partialOnly) {
        GameState.needsRedraw = true;
        // The grids are allocated on the first call only. Later calls clear them in place:
        // clearTiles(false) drops fire type and mark bits, so layers this level does not reload
        // keep only background and solid bits.
        if (tilesA == null) {
            tilesA = new short[3][32][28];
        } else {
            clearTiles(false);
        }
        if (tilesB == null) {
            tilesB = new short[3][32][28];
        }
        else {
            clearTiles(true);
        }
        // Chunk numbers run from 1, and chunk i fills layer i - 1.
        for (byte i = 0; i < state.fireLevels[level - 1]; i++) {
            loadChunk(level, (byte) (i + 1), partialOnly);
        }

        if (!partialOnly) {
            setupLayer((byte) 0, false);
        }
    }

    /**
     * The viewport comes from start or end and the cursor from target or alt, for the given layer.
     * The cursor's distance from the map edges then sets waterAmount: rows 0 to 3 give 0, rows 25
     * and up give 1, otherwise columns 0 to 3 give 3 and columns 29 and up give 2. Anywhere else
     * leaves waterAmount unchanged. For example, a cursor at (10, 26) gives 1.
     */
    public final void setupLayer(byte layer, boolean useEndPos) {
        setViewport((int) ((useEndPos) ? endX[layer] : startX[layer]),
                (int) ((useEndPos) ? endY[layer] : startY[layer]));
        byte cx = (useEndPos) ? altX[layer] : targetX[layer];
        byte cy = (useEndPos) ? altY[layer] : targetY[layer];
        setCursor(layer, cx, cy);
        if (cy <= 3) {
            state.waterAmount = 0;
        }
        else if (cy >= 25) {
            state.waterAmount = 1;
        }
        else if (cx <= 3) {
            state.waterAmount = 3;
        }
        else if (cx >= 29) {
            state.waterAmount = 2;
        }
    }

    public final void loadChunk(int level, int idx, boolean onlyTiles) {
        input = null;
        // 'p' resource holds the tile words, 'a' resource the placement commands
        openResource((byte) level, (byte) idx, 'p');
        // The first two words of the file are read and discarded before the grid.
        for (byte i = 0; i < 2; i++) {
            readWord();
        }
        // Words are stored row by row: 28 rows of 32 three-character words. The & 1023 keeps the
        // background and solid bits and clears the type and mark bits.
        for (short y = 0; y < 28; y++) {
            for (short x = 0; x < 32; x++) {
                readWord();
                tilesA[idx - 1][x][y] = (short) (lastWord & 1023);
            }
        }

        closeInput();
        if (!onlyTiles) {
            openResource((byte) level, (byte) idx, 'a');
            // The command loop ends once input is null; closeInput sets that at end of stream or
            // on any read error.
            do {
                if (readCommand()) {
                    applyCommand((byte) idx);
                }
            } while (input != null);
            closeInput();
        }
    }

    /**
     * With flag true, every tilesB cell is zeroed. With flag false, tilesA keeps every bit except
     * the mark and type fields (mask 0xE3FF), across all three layers.
     */
    public final void clearTiles(boolean flag) {
        for (byte i = 0; i < 3; i++) {
            for (short y = 0; y < 28; y++) {
                for (short x = 0; x < 32; x++) {
                    if (flag) {
                        tilesB[i][x][y] = 0;
                    }
                    else {
                        tilesA[i][x][y] = (short) (tilesA[i][x][y] & 58367);
                    }
                }
            }
        }
    }

    /**
     * Once rescues reach or pass the total, the count is pulled back to the total and allRescued
     * is set.
     */
    public final boolean checkAllRescued() {
        if (state.personTotal <= state.personsRescued) {
            state.allRescued = true;
            state.personsRescued = state.personTotal;
            return true;
        }
        return false;
    }

    /**
     * The floor is marked cleared only when no cell of the current layer has a fire type above 0.
     * Once the flag is set, later calls return at once without scanning.
     */
    public final void checkFloorCleared() {
        if (state.floorCleared[GameState.needsReload - 1]) {
            return;
        }
        for (short y = 0; y < 28; y++) {
            for (short x = 0; x < 32; x++) {
                if (getTileType(GameState.needsReload - 1, x, y) > 0) {
                    return;
                }
            }
        }
        state.floorCleared[GameState.needsReload - 1] = true;
    }

    /**
     * The getters and setters below read and write one packed field each. Each setter clears only
     * its own bits and masks its value to the field width, so a stage of -1 stores 7 and a count
     * of 64 stores 0.
     */
    public final byte getTileLock(int layer, int x, int y) {
        return (byte) (tilesB[layer][x][y] >> 3 & 1);
    }

    public final void setTileLock(int layer, int x, int y, byte b) {
        tilesB[layer][x][y] = (short) (tilesB[layer][x][y] & 65527 | (b & 1) << 3);
    }

    public final byte getTileStage(int layer, int x, int y) {
        return (byte) (tilesB[layer][x][y] & 7);
    }

    public final void setTileStage(int layer, int x, int y, byte b) {
        tilesB[layer][x][y] = (short) (tilesB[layer][x][y] & 65528 | b & 7);
    }

    public final byte getTileKind(int layer, int x, int y) {
        return (byte) (tilesB[layer][x][y] >> 10 & 3);
    }

    public final void setTileKind(int layer, int x, int y, byte b) {
        tilesB[layer][x][y] = (short) (tilesB[layer][x][y] & 62463 | (b & 3) << 10);
    }

    public final byte getTileCount(int layer, int x, int y) {
        return (byte) (tilesB[layer][x][y] >> 4 & 63);
    }

    public final void setTileCount(int layer, int x, int y, byte b) {
        tilesB[layer][x][y] = (short) (tilesB[layer][x][y] & 64527 | (b & 63) << 4);
    }

    public final byte getTileType(int layer, int x, int y) {
        return (byte) (tilesA[layer][x][y] >> 11 & 3);
    }

    /**
     * type is shifted without a mask, so only values 0 to 3 fit the two-bit field.
     */
    public final void setTileType(int layer, int x, int y, int type) {
        tilesA[layer][x][y] = (short) (tilesA[layer][x][y] & 59391 | type << 11);
    }

    public final boolean isTileMarked(int layer, int x, int y) {
        if ((tilesA[layer][x][y] >> 10 & 1) > 0) {
            return true;
        }
        return false;
    }

    public final void setTileMarked(int layer, int x, int y, boolean marked) {
        tilesA[layer][x][y] = (short) (tilesA[layer][x][y] & 64511 | GameState.boolToByte(marked) << 10);
    }

    /**
     * The requested offset is added to the current origin and clamped. If the clamp leaves the
     * origin where it was, for example when pushing against a map edge, no redraw is requested.
     */
    public final void updateViewOffset(int offsetX, int offsetY) {
        lastViewX = state.drawX;
        lastViewY = state.drawY;
        clampView(lastViewX + offsetX, lastViewY + offsetY);
        if (lastViewX != state.drawX || lastViewY != state.drawY) {
            GameState.needsRedraw = true;
            viewportMoved = true;
        }
    }

    /**
     * The origin is clamped so that lastDir columns and lastAction rows stay on the 32 by 28 map.
     * For example, with lastDir 11, x 25 becomes 21.
     */
    public final void clampView(int x, int y) {
        if (x < 0) {
            x = 0;
        }
        else if (x + GameState.lastDir > 32) {
            x = 32 - GameState.lastDir;
        }
        if (y < 0) {
            y = 0;
        }
        else if (y + GameState.lastAction > 28) {
            y = 28 - GameState.lastAction;
        }
        state.drawX = (byte) x;
        state.drawY = (byte) y;
    }

    /**
     * hudPanel holds the cursor cell relative to the view origin, as setCursor stores it.
     */
    public final byte probePlayerTile() {
        return probeTile(state.hudPanel.x, state.hudPanel.y);
    }

    /**
     * Clamps a column into 0 to 31; clampY does the same for rows 0 to 27.
     */
    public final byte clampX(byte b) {
        if (b < 0) {
            b = 0;
        }
        else {
            if (b >= 32) {
                b = 31;
            }
        }
        return b;
    }

    public final byte clampY(byte b) {
        if (b < 0) {
            b = 0;
        }
        else {
            if (b >= 28) {
                b = 27;
            }
        }
        return b;
    }

    /**
     * Turns two ASCII digits into their value, for example '1','5' gives 15; other characters are
     * not checked.
     */
    public final byte parseDecimal2(byte high, byte low) {
        return (byte) ((high - 48) * 10 + (low - 48));
    }

    /**
     * Offsets are relative to the view origin. Clamping a coordinate only flags it, since any
     * clamped probe returns 1 straight away.
     */
    public final byte probeTile(int offX, int offY) {
        int x = state.drawX + offX;
        int y = state.drawY + offY;
        int b = 0;
        if (x >= 32) {
            x = 31;
            b = 1;
        }
        else if (x < 0) {
            x = 0;
            b = 1;
        }
        if (y >= 28) {
            y = 27;
            b = 1;
        }
        else if (y < 0) {
            y = 0;
            b = 1;
        }
        if (b != 0) {
            return 1;
        }
        // The return value is 1 for off-map or solid, 3 for an occupied count cell, 2 for a typed
        // tile (its type is saved in targetFireKind), and 0 for empty.
        if (getTileCount(GameState.needsReload - 1, x, y) > 0) {
            return 3;
        }
        byte type;
        if ((type = getTileType(GameState.needsReload - 1, x, y)) > 0) {
            state.targetFireKind = type;
            return 2;
        }
        return GameState.boolToByte(isSolid(GameState.needsReload - 1, x, y));
    }

    public final boolean isSolid(int layer, int x, int y) {
        if ((tilesA[layer][x][y] & 512) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Steps one cell from (x, y) according to spreadDirection: 0 moves down a row, 1 up, 2 left
     * and 3 right. spreadDirection is updated on every call, before the target is checked.
     */
    public final void spreadFire(int x, int y, byte type) {
        switch (state.spreadDirection){
            default: break;
            case 1: {
                y--;
                break;
            }
            case 2: {
                x--;
                break;
            }
            case 3: {
                x++;
                break;
            }
            case 0: {
                y++;
                break;
            }
        }
        state.spreadDirection = (byte) GameState.wrapValue(state.spreadDirection, 1, 0, 3);
        // The target is refused when it is in row 0 or column 0 or off the map, already burning,
        // solid or marked, holds any tilesB data, or is the cursor cell or the cell just below it.
        if (x <= 0 || y <= 0 || x >= 32 || y >= 28 ||
                GameState.isPositive(getTileType(GameState.needsReload - 1, x, y)) ||
                GameState.isPositive(tilesA[GameState.needsReload - 1][x][y] & 1536) ||
                GameState.isPositive(tilesB[GameState.needsReload - 1][x][y]) ||
                (x == state.drawX + state.hudPanel.x &&
                (y == state.drawY + state.hudPanel.y || y == state.drawY + state.hudPanel.y + 1))) {
            return;
        }
        startFire(x, y, type);
    }

    /**
     * New fire starts unmarked; growFire later sets the mark, which drawMap reads as the second
     * growth stage.
     */
    public final void startFire(int x, int y, byte type) {
        setTileMarked(GameState.needsReload - 1, x, y, false);
        setTileType(GameState.needsReload - 1, x, y, type);
    }

    public final void growFire(int x, int y, byte type) {
        setTileMarked(GameState.needsReload - 1, x, y, true);
    }

    /**
     * Cells that hold any tilesB data are drawn by drawCell, and fire is not drawn on them. Fire
     * only changes on a pass where mapX is 1, and those passes alternate via spreadPhase: one
     * grows unmarked fire, the next lets each fire try spreadFire.
     */
    public final void drawMap(Graphics g, int offsetX, int offsetY) {
        flipped = state.blink;
        dirty = false;
        lastCursorX = 0;
        lastCursorY = 0;

        for (byte x = 0; x < GameState.lastDir; x++) {
            for (byte y = 0; y < GameState.lastAction; y++) {
                int tx = x + offsetX;
                int ty = y + offsetY;
                byte type = getTileType(GameState.needsReload - 1, tx, ty);
                if (tilesB[GameState.needsReload - 1][tx][ty] > 0) {
                    drawCell(g, tx, ty, x, y);
                } else if (type > 0) {
                    byte b = GameState.boolToByte(isTileMarked(GameState.needsReload - 1, tx, ty));
                    if (state.mapX == 1) {
                        if (!state.spreadPhase) {
                            // Fire in map row 0 is never grown. A marked fire is drawn one cell
                            // higher, at (y - b) * 16.
                            if (b == 0 && ty != 0) {
                                dirty = true;
                                growFire(tx, ty, type);
                                b = 1;
                            }
                        } else {
                            spreadFire(tx, ty, type);
                            dirty = true;
                        }
                    }
                    // The sprite is 43 + (type - 1) * 4 + mark * 2 + frame. For example, type 2,
                    // marked, flipped false, even column gives 43 + 4 + 2 + 0 = 49.
                    DrawUtil.drawSpriteClipped(g, 3, x * 16, (y - b) * 16, DrawUtil.spriteTable, 43 + (type - 1) * 4 + b * 2 + GameState.boolToByte(flipped ^ GameState.isOdd(x)), false, (short) 0, (short) 0, true);
                }
            }
        }
        // spreadPhase flips only on a pass where fire was allowed to change.
        if (state.mapX == 1) {
            state.spreadPhase = GameState.not(state.spreadPhase);
        }

        state.mapX = (byte) GameState.subClamped(state.mapX, 1, 0);
        // Sound 11 plays only when fire changed and redCardCount is neither 2 nor 3.
        GameController.stage.playSoundIf(dirty && state.redCardCount != 3 && state.redCardCount != 2, 11);
    }

    /**
     * Starts the removal countdown that drawCell runs: the lock bit is set and the stage begins at
     * the given value.
     */
    public final void markCell(int x, int y, int stage) {
        setTileLock(GameState.needsReload - 1, x, y, (byte) 1);
        setTileStage(GameState.needsReload - 1, x, y, (byte) stage);
    }

    public final boolean isStairsType(byte type) {
        if (type >= 55 && type <= 57) {
            return true;
        }
        return false;
    }

    public final boolean isPersonType(byte type) {
        if (type >= 1 && type <= 12) {
            return true;
        }
        return false;
    }

    public final boolean isClueType(byte type) {
        if (type >= 13 && type <= 21) {
            return true;
        }
        return false;
    }

    /**
     * Pick-up codes are 22 to 28, 54 and 59 to 61.
     */
    public final boolean isPickupType(byte type) {
        if (type != 54 && (type < 59 || type > 61) && (type < 22 || type > 28)) {
            return false;
        }
        return true;
    }

    /**
     * Multi-cell items use 29 to 52. An anchor code 29 to 36 sits on the top-left cell, and
     * applyCommand's D command fills the other cells with the codes 37 to 52 checked below.
     */
    public final boolean isObstacleType(byte type) {
        if (type >= 29 && type <= 52) {
            return true;
        }
        return false;
    }

    public final boolean isBlockType(byte type) {
        if (type >= 37 && type <= 44) {
            return true;
        }
        return false;
    }

    public final boolean isPipeType(byte type) {
        if (type >= 45 && type <= 48) {
            return true;
        }
        return false;
    }

    public final boolean isPipeTypeB(byte type) {
        if (type >= 49 && type <= 52) {
            return true;
        }
        return false;
    }

    /**
     * Corner items are anchors 35 and 36 together with the codes of their far cells, 43, 44, 48
     * and 52.
     */
    public final boolean isCornerType(byte type) {
        if (type != 35 && type != 36 && type != 43 && type != 44 && type != 48 && type != 52) {
            return false;
        }
        return true;
    }

    /**
     * Draws the item stored in a cell's count field and advances its removal countdown. Persons
     * draw sprite b + 106, and pick-ups map 22 to 28 to 126 to 132, 54 to 74, and 59 to 61 to 133
     * to 135.
     */
    public final void drawCell(Graphics g, int tx, int ty, byte x, byte y) {
        byte b;
        // Codes 53, 58 and 55 to 57 are never drawn here; 58 and the 55 to 57 range are not person,
        // clue or pick-up codes.
        if ((b = getTileCount(GameState.needsReload - 1, tx, ty)) == 0 || b == 53 || b == 58 || b >= 55 && b <= 57) {
            return;
        }
        int spriteId = b + 106;
        int drawX = x * 16 + 8;
        int drawY = y * 16 + 8;
        byte offX = 0;
        byte offY = 0;
        boolean passable = true;

        if (isClueType(b)) {
            spriteId = 125;
        }
        else if (isPickupType(b)) {
            if (b >= 59 && b <= 61) {
                spriteId = 74 + b;
            }
            else if (b == 54) {
                spriteId = 74;
            }
            else {
                spriteId = b + 104;
            }
        }
        else if (isObstacleType(b)) {
            // multi-cell items are drawn once, from their top-left cell
            if (isBlockType(b)) {
                // A block cell is the right neighbour of an odd anchor or the lower neighbour of
                // an even one. The code steps back to the anchor, and subtracting 8 restores the
                // anchor code.
                tx -= GameState.boolToByte(GameState.isOdd(b));
                ty -= GameState.boolToByte(!GameState.isOdd(b));
                if (tx == lastCursorX && ty == lastCursorY) {
                    passable = false;
                } else {
                    drawX -= 16 * GameState.boolToByte(GameState.isOdd(b));
                    drawY -= 16 * GameState.boolToByte(!GameState.isOdd(b));
                    b -= 8;
                }
            }
            else if (isPipeType(b) || isPipeTypeB(b)) {
                // Pipe cells are the lower row of an odd anchor, with 45 to 48 under the anchor
                // and 49 to 52 under its right cell. For example, 46 and 50 both map back to
                // anchor 31.
                tx -= GameState.boolToByte(isPipeTypeB(b));
                ty -= 1;
                // When the anchor matches the last anchor drawn in this pass, the cell is skipped,
                // and so is the countdown below.
                if (tx == lastCursorX && ty == lastCursorY) {
                    passable = false;
                } else {
                    drawX -= 16 * GameState.boolToByte(isPipeTypeB(b));
                    drawY -= 16;
                    b = (byte) ((b - 45 - 4 * GameState.boolToByte(isPipeTypeB(b))) * 2 + 29);
                }
            }

            if (passable) {
                lastCursorX = (byte) tx;
                lastCursorY = (byte) ty;
            }
            // Anchors 35 and 36 show a stage sprite while stage is above 0: stages 1 and 2 add 0,
            // 3 to 5 add 1, and 6 and 7 add 2.
            if (b == 35 || b == 36) {
                if (getTileStage(GameState.needsReload - 1, tx, ty) > 0) {
                    spriteId = (b == 35) ? 149 : 152;
                    spriteId += getTileStage(GameState.needsReload - 1, tx, ty) / 3;
                }
                else {
                    spriteId = b + 112;
                }
            }
            else {
                spriteId = b + 112 + 2 * GameState.boolToByte((b == 29 || b == 30));
            }
            // Odd anchors span two columns and all anchors span two rows, so the draw point moves
            // 8 px right for odd codes and 8 px down to the middle of the footprint.
            offX = (byte) (-GameState.boolToByte(GameState.isOdd(b)) * 8);
            offY = -8;
        }
        else if (!isPersonType(b)) {
            return;
        }
        // A locked cell counts down one stage per draw. Starting from markCell's 7, it skips odd
        // stages so it blinks, and when the stage read is 0 it clears the anchor and its other
        // cells after 8 draws.
        if (passable && getTileLock(GameState.needsReload - 1, tx, ty) > 0) {
            byte b2 = getTileStage(GameState.needsReload - 1, tx, ty);
            setTileStage(GameState.needsReload - 1, tx, ty, (byte) (b2 - 1));
            if (b2 <= 0) {
                tilesB[GameState.needsReload - 1][tx][ty] = 0;
                if (isObstacleType(b)) {
                    // Odd anchors clear their full 2 by 2 footprint; even anchors clear the cell
                    // below as well.
                    if (isPipeType(b) || isPipeTypeB(b) ||
                            (GameState.isOdd(b) && !isPipeType(b) && !isPipeTypeB(b))) {
                        tilesB[GameState.needsReload - 1][tx + 1][ty] = 0;
                        tilesB[GameState.needsReload - 1][tx][ty + 1] = 0;
                        tilesB[GameState.needsReload - 1][tx + 1][ty + 1] = 0;
                    } else {
                        tilesB[GameState.needsReload - 1][tx][ty + 1] = 0;
                    }
                }
                if (state.hazardCount == 6) {
                    state.hazardCount = 0;
                }
                return;
            }

            if (GameState.isOdd(b2)) {
                return;
            }
            else if (!isPersonType(b)) {
                // The locked 28 pick-up is drawn with a jitter of -9 to 9 px and costs 10 health
                // on every even-stage draw. hazardCount becomes 6 when the draw point is within 12
                // px of menuPanel on either axis.
                if (b == 28) {
                    spriteId = 139 + b2 % 4;
                    offX = (byte) (GameState.random.nextInt() % 10);
                    offY = (byte) (GameState.random.nextInt() % 10);
                    if (GameState.abs(drawX - offX - state.menuPanel.x) < 12 ||
                            GameState.abs(drawY - offY - state.menuPanel.y) < 12) {
                        state.hazardCount = 6;
                    }
                    state.health -= 10;
                }
                else if (b >= 33 && b <= 34) {
                    hudRenderer.drawImageRegion(spriteId, drawX + 8 * GameState.boolToByte(b == 33),
                            drawY + 8, (b == 33) ? 5 * (7 - b2) : 0, (b == 34) ? 5 * (7 - b2) : 0);
                    return;
                }
            }
        }
        if (passable) {
            DrawUtil.drawSpriteClipped(g, 3, drawX - offX, drawY - offY, DrawUtil.spriteTable, spriteId, true, (short) 0, (short) 0, true);
        }
    }

    /**
     * Bits 0 to 8 of each visible tilesA cell select what DrawUtil.drawDigit draws into that 16 px
     * cell.
     */
    public final void drawBackground(Graphics g, int offsetX, int offsetY) {
        for (byte x = 0; x < GameState.lastDir; x++) {
            for (byte y = 0; y < GameState.lastAction; y++) {
                int tx = x + offsetX;
                int ty = y + offsetY;
                int b = tilesA[GameState.needsReload - 1][tx][ty] & 511;
                DrawUtil.drawDigit(g, b, x * 16, y * 16);
            }
        }
    }

    /**
     * Bytes append as decimal numbers, so level 2, chunk 1, suffix 'p' opens "/m/mp21". A missing
     * resource leaves input null.
     */
    public final void openResource(byte level, byte chunk, char suffix) {
        try {
            input = getClass().getResourceAsStream("/m/m" + suffix + level + chunk);
        }
        catch (Exception e) {

        }
    }

    /**
     * Setting input to null is the end signal that the loadChunk and readCommand loops test.
     */
    public final void closeInput() {
        try {
            if (input != null) {
                input.close();
            }
        }
        catch (Exception e) {

        }
        input = null;
    }

    /**
     * Each character is 0 to 9 or lowercase a to f, one hex digit. For example "1f3" gives 1 * 256
     * + 15 * 16 + 3 = 499.
     */
    public final int parseHexTriplet(byte b1, byte b2, byte b3) {
        hexHigh = b1 - 48;
        if (hexHigh > 9) {
            hexHigh = 10 + b1 - 97;
        }
        hexMid = b2 - 48;
        if (hexMid > 9) {
            hexMid = 10 + b2 - 97;
        }
        hexLow = b3 - 48;
        if (hexLow > 9) {
            hexLow = 10 + b3 - 97;
        }
        return hexHigh << 8 | hexMid << 4 | hexLow;
    }

    public final boolean readWord() {
        try {
            // All three bytes are read, however few each read of the stream gives; the end of the
            // stream throws, and the catch closes the input.
            new DataInputStream(input).readFully(readBuf3);
            lastWord = (short) parseHexTriplet(readBuf3[0], readBuf3[1],
                    readBuf3[2]);
            return true;
        }
        catch (Exception e) {
            closeInput();
            return false;
        }
    }

    /**
     * Bytes are skipped until a command letter appears, then six digits follow: argA as is, and
     * argB and argC changed from 1-based to 0-based. For example "B031205" gives argA 3, argB 11,
     * argC 4.
     */
    public final boolean readCommand() {
        boolean found;
        do {
            found = readCommandType();
        } while (!found && input != null);

        if (input == null) {
            return false;
        }
        try {
            new DataInputStream(input).readFully(readBuf6);
            argA = parseDecimal2(readBuf6[0], readBuf6[1]);
            argB = (byte) (parseDecimal2(readBuf6[2], readBuf6[3]) - 1);
            argC = (byte) (parseDecimal2(readBuf6[4], readBuf6[5]) - 1);
            return true;
        }
        catch (Exception e) {
            closeInput();
            return false;
        }
    }

    public final boolean readCommandType() {
        try {
            byte b;
            // read() returns -1 at end of stream, which becomes byte -1. A zero byte, or any byte
            // of 128 or more, also ends the input.
            if ((b = (byte) input.read()) <= 0) {
                closeInput();
                return false;
            }
            // Any other byte, such as a line break, is skipped without ending the input.
            if (b != 66 && b != 83 && b != 80 && b != 69 && b != 73 && b != 84 && b != 77 && b != 68 && b != 67 && b != 82 && b != 74) {
                return false;
            }
            commandType = b;
            return true;
        }
        catch (Exception e) {
            closeInput();
            return false;
        }
    }

    public final void applyCommand(byte idx) {
        switch (commandType) {
            default: break;
            case 66:
            case 83: {
                setTileType(idx - 1, argB, argC, argA);
                setTileMarked(idx - 1, argB, argC, commandType == 66);
                return;
            }
            // Sets the kind on the item footprint: an odd argA fills a 2 by 2 square, and an even
            // one fills the anchor and the cell below.
            case 67: {
                setTileKind(idx - 1, argB, argC, argA);
                setTileKind(idx - 1, argB + GameState.boolToByte(GameState.isOdd(argA)),
                        argC + GameState.boolToByte(!GameState.isOdd(argA)), argA);
                if (GameState.isOdd(argA)) {
                    for (byte b = 0; b < 2; b++) {
                        setTileKind(idx - 1, argB + b, argC + 1, argA);
                    }
                    return;
                }
                break;
            }
            case 68: {
                // For example, argA 31 at (5, 7) writes 31 at (5, 7), 39 at (6, 7), 46 at (5, 8)
                // and 50 at (6, 8). An even 30 writes 30 at (5, 7) and 38 at (5, 8).
                setTileCount(idx - 1, argB, argC, argA);
                setTileCount(idx - 1, argB + GameState.boolToByte(GameState.isOdd(argA)),
                        argC + GameState.boolToByte(!GameState.isOdd(argA)), (byte) (argA + 8));
                if (GameState.isOdd(argA)) {
                    for (byte b = 0; b < 2; b++) {
                        setTileCount(idx - 1, argB + b, argC + 1, (byte) (45 + (argA - 29) / 2 + 4 * b));
                    }
                    return;
                }
                break;
            }
            case 69:
            case 80:
            case 82:
            case 84: {
                setTileCount(idx - 1, argB, argC, argA);
                return;
            }
            case 73: {
                if (argA == 1) {
                    targetX[idx - 1] = argB;
                    targetY[idx - 1] = argC;
                }
                else {
                    altX[idx - 1] = argB;
                    altY[idx - 1] = argC;
                }
                return;
            }
            case 74: {
                // Codes from the letter J are shifted into the pick-up range, so argA 0 gives 54 and
                // argA 5 to 7 give 59 to 61.
                setTileCount(idx - 1, argB, argC, (byte) (argA + 54));
                return;
            }
            case 77: {
                if (argA == 1) {
                    startX[idx - 1] = argB;
                    startY[idx - 1] = argC;
                }
                else {
                    endX[idx - 1] = argB;
                    endY[idx - 1] = argC;
                }
                return;
            }
        }
    }

    /**
     * The far-edge clamp runs before the zero clamp, so a view wider or taller than the map ends
     * at origin 0.
     */
    public final void setViewport(int x, int y) {
        state.drawX = (byte) x;
        state.drawY = (byte) y;
        if (x + GameState.lastDir > 32) {
            state.drawX = (byte) (32 - GameState.lastDir);
        }
        if (y + GameState.lastAction > 28) {
            state.drawY = (byte) (28 - GameState.lastAction);
        }
        if (state.drawX < 0) {
            state.drawX = 0;
        }
        if (state.drawY < 0) {
            state.drawY = 0;
        }
    }

    /**
     * Acts on the multi-cell item under actionTile, stepping back to its anchor as drawCell does.
     * Corner items move their cells one stage on through advanceX or advanceY. Other items lock
     * every footprint cell at stage 7, so drawCell blinks them away.
     */
    public final void moveActor() {
        byte tx = getTileCount(GameState.needsReload - 1, state.actionTile.x, state.actionTile.y);
        if (!isObstacleType(tx)) {
            return;
        }
        int offB = 0;
        int offC = 0;
        int offA = 0;
        boolean isOdd;
        if (isBlockType(tx)) {
            offB = (isOdd = GameState.isOdd(tx)) ? -1 : 0;
            offC = (isOdd) ? 0 : -1;
        }
        else if (isPipeType(tx) || isPipeTypeB(tx)) {
            offB = (tx >= 49) ? -1 : 0;
            offC = -1;
            isOdd = true;
        }
        else {
            isOdd = GameState.isOdd(tx);
        }

        int tx2 = offB + state.actionTile.x;
        int ty2 = offC + state.actionTile.y;
        if (isCornerType(tx)) {
            if (isOdd) {
                advanceX(tx2, ty2);
            }
            else {
                advanceY(tx2, ty2);
            }
        }
        else {
            if (isOdd) {
                spawnRow(tx2, ty2);
            }
            else {
                spawnColumn(tx2, ty2);
            }
        }
    }

    /**
     * Covers two columns of two rows each, the 2 by 2 footprint of an odd anchor.
     */
    public final void spawnRow(int tx, int ty) {
        for (byte b = 0; b < 2; b++) {
            spawnColumn(tx + b, ty);
        }
    }

    public final void spawnColumn(int x, int y) {
        for (byte b = 0; b < 2; b++) {
            markCell(x, y + b, 7);
        }
    }

    public final void advanceX(int x, int y) {
        for (byte b = 0; b < 2; b++) {
            advanceY(x + b, y);
        }
    }

    /**
     * The stage is read once from the top cell and then written to both rows. For example, stage 5
     * gives 6 in both cells, and the next call clears both cells entirely.
     */
    public final void advanceY(int x, int y) {
        byte b = getTileStage(GameState.needsReload - 1, x, y);
        for (byte b2 = 0; b2 < 2; b2++) {
            if (b < 6) {
                setTileStage(GameState.needsReload - 1, x, y + b2, (byte) (b + 1));
            }
            else {
                tilesB[GameState.needsReload - 1][x][y + b2] = 0;
            }
        }
    }

    /**
     * Puts the view and cursor back at the layer's start and target positions and requests a
     * redraw.
     */
    public final void returnToStart(byte index) {
        setViewport((int) startX[index], (int) startY[index]);
        setCursor(index, targetX[index], targetY[index]);
        GameState.needsRedraw = true;
    }

    public final void setCursor(int arr, byte x, byte y) {
        // The viewport is re-centred only when the cursor falls outside it; the view shows
        // lastDir columns from drawX and lastAction rows from drawY.
        if (x < state.drawX || x >= state.drawX + GameState.lastDir ||
                y < state.drawY || y >= state.drawY + GameState.lastAction) {
            setViewport(x - GameState.lastDir / 2, y - GameState.lastAction / 2);
        }
        // hudPanel gets the cursor cell relative to the view, and menuPanel gets its pixel
        // position at 16 px per cell. For example, x 20 with drawX 15 gives 5 and 80.
        state.hudPanel.x = (short) (x - state.drawX);
        state.hudPanel.y = (short) (y - state.drawY);
        state.menuPanel.x = (short) (16 * state.hudPanel.x);
        state.menuPanel.y = (short) (16 * state.hudPanel.y);
    }
}
