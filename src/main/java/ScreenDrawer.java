/*
 * Draws sprite-built screens from spriteFrames, a static table of source rectangles in which
 * single-value entries mark empty frames that drawPanel and drawDialog skip. Most drawing goes to
 * buffer, the background image's Graphics; drawHeader, drawSideButtons and drawBanner use
 * gameGraphics. Positions are offsets from (scrollX, tileSize). bindGraphics must run before any
 * drawing, because gameGraphics, game and buffer stay null until then.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenDrawer {
  public static Graphics gameGraphics;
  public static GameData game;
  public static Graphics buffer;
  public static final short[][] spriteFrames;
  public static final byte[][] buttonOffsets;

  public static final void initTitle() {
    DrawUtil.loadImageSlot(11);
    DrawUtil.loadImageSlot(9);
  }

  public static final void drawPanel() {
    drawGrid();
    byte i;

    // Frames 33 to 40 form two columns of four, 44 and 50 px apart: i = 5 lands at (scrollX - 44,
    // tileSize - 50).
    for (i = 0; i < 8; i++) {
      if (spriteFrames[i + 33].length > 1) {
        DrawUtil.drawSpriteFrame(buffer, 0,
            GameState.scrollX - 88 + 44 * (i / 4),
            GameState.tileSize - 100 + 50 * (i % 4), spriteFrames, i + 33, false);
      }
    }

    // The loop runs over the three entries of buttonOffsets but reads these local offsets, placing
    // frames 41 to 43.
    byte[][] offsets = { { 0, 31 }, { 0, 50 }, { 44, 55 } };

    for (i = 0; i < buttonOffsets.length; i++) {
      DrawUtil.drawSpriteFrame(buffer, 0, GameState.scrollX + offsets[i][0],
          GameState.tileSize + offsets[i][1], spriteFrames, i + 41, false);
    }

    // Frames 44 and 45 use the first two buttonOffsets pairs.
    for (i = 0; i < 2; i++) {
      DrawUtil.drawSpriteFrame(buffer, 0, GameState.scrollX + buttonOffsets[i][0],
          GameState.tileSize + buttonOffsets[i][1], spriteFrames, i + 44, false);
    }
  }

  public static final void redrawGrid() {
    drawGrid();
  }

  public static final void drawGrid() {
    // Sixteen frames, 17 to 32, in four columns placed right to left: i = 0 lands at (scrollX +
    // 44, tileSize - 100) and i = 15 at (scrollX - 88, tileSize + 50).
    for (byte i = 0; i < 16; i++) {
      DrawUtil.drawSpriteFrame(buffer, 0, GameState.scrollX + 44 - i / 4 * 44,
          GameState.tileSize - (2 - i % 4) * 50, spriteFrames, i + 17, false);
    }
  }

  public static final void drawHeader() {
    DrawUtil.drawSpriteFrame(gameGraphics, 0, GameState.scrollX, GameState.tileSize,
        spriteFrames, 4, true);
  }

  public static final void drawSideButtons() {
    byte[][] offsets = { { 26, 16 }, { 25, 1 }, { 24, -8 }, { -15, 20 } };

    // The offsets are subtracted from the anchor for frames 0 to 3.
    for (byte i = 0; i < 4; i++) {
      DrawUtil.drawSpriteFrame(gameGraphics, 0, GameState.scrollX - offsets[i][0],
          GameState.tileSize - offsets[i][1], spriteFrames, i, false);
    }
  }

  public static final void drawBanner() {
    if (GameController.player.blink) {
      DrawUtil.drawSpriteFrame(gameGraphics, 0, GameState.scrollX,
          GameState.viewport.height - 36, spriteFrames, 13, true);
    }
  }

  public static final void drawDialog() {
    // Frames 47 to 58 form two rows of six, 28 px apart from scrollX - 84; the first row sits 68
    // px above tileSize and the second at tileSize.
    for (byte i = 0; i < 12; i++) {
      if (spriteFrames[i + 47].length > 1) {
        DrawUtil.drawSpriteFrame(buffer, 1,
            GameState.scrollX - 84 + 28 * (i % 6),
            GameState.tileSize
                - 68 * GameState.boolToByte(i / 6 < 1),
            spriteFrames, i + 47, false);
      }
    }

    DrawUtil.setRect(game.itemList, GameState.scrollX - 60, 32,
        120, 130);

    // With the 120x130 list, lineLength is 20 and selectedItem 12.
    game.lineLength = (byte) (game.itemList.width / 6);
    game.selectedItem = (byte) (game.itemList.height / 10 - 1);
    byte i;

    // Screen 13 adds a filled frame around the list: frame 60 twice along the top, frame 61 at its
    // right end, and frame 59 tiled every 28 px along the bottom, with one more flush to the right
    // edge.
    if (GameState.screenId == 13) {
      Rect rect;
      DrawUtil.insetRectXY(rect = new Rect(), game.itemList, -4, 0);
      DrawUtil.setClip(buffer, rect);
      DrawUtil.drawRectColor(buffer, rect, 8219464);

      for (i = 1; i >= 0; i--) {
        DrawUtil.drawSpriteFrame(buffer, 1, rect.x + i * 40,
            rect.y - 12, spriteFrames, 60, false);
      }

      DrawUtil.drawSpriteFrame(buffer, 1, rect.x + rect.width - 57,
          rect.y - 12, spriteFrames, 61, false);

      for (i = 0; i < (rect.width / 28); i++) {
        DrawUtil.drawSpriteFrame(buffer, 1, rect.x + i * 28,
            rect.y + rect.height, spriteFrames, 59, false);
      }

      DrawUtil.drawSpriteFrame(buffer, 1, rect.x + rect.width - 28,
          rect.y + rect.height, spriteFrames, 59, false);
    }
  }

  public static final void bindGraphics() {
    gameGraphics = GameController.graphics;
    game = GameController.player;
    buffer = GameState.backgroundImage.getGraphics();
  }

  static {
    short[][] spriteData = { { 0, 288, 50, 15 }, { 97, 297, 48, 6 }, { 50, 297, 47, 5 },
        { 128, 289, 9, 3 }, { 0, 303, 156, 20 }, { 0 }, { 0 }, { 0 }, { 0 },
        { 0 }, { 0 }, { 0 }, { 0 }, { 59, 264, 85, 12 }, { 0, 11, 97, 11 },
        { 0, 0, 82, 11 }, { 0, 22, 78, 11 }, { 44, 0, 44, 50 },
        { 44, 50, 44, 50 }, { 44, 100, 44, 50 }, { 44, 150, 44, 52 },
        { 0, 0, 44, 50 }, { 0, 50, 44, 50 }, { 0, 100, 44, 50 },
        { 0, 150, 44, 52 }, { 44, 0, 44, 50 }, { 44, 50, 44, 50 },
        { 44, 100, 44, 50 }, { 44, 150, 44, 52 }, { 0, 0, 44, 50 },
        { 0, 50, 44, 50 }, { 0, 100, 44, 50 }, { 0, 150, 44, 52 },
        { 88, 0, 44, 50 }, { 88, 50, 44, 50 }, { 88, 100, 44, 50 },
        { 88, 150, 44, 52 }, { 132, 0, 44, 50 }, { 132, 50, 44, 50 },
        { 132, 100, 44, 50 }, { 132, 150, 44, 52 }, { 124, 233, 25, 19 },
        { 0, 202, 44, 52 }, { 154, 241, 44, 50 }, { 44, 202, 80, 62 },
        { 0, 264, 59, 24 }, { 124, 202, 46, 21 }, { 0, 0, 28, 68 },
        { 28, 0, 28, 68 }, { 56, 0, 28, 68 }, { 84, 0, 28, 68 },
        { 112, 0, 28, 68 }, { 140, 0, 28, 68 }, { 0, 68, 28, 68 },
        { 28, 68, 28, 68 }, { 56, 68, 28, 68 }, { 84, 68, 28, 68 },
        { 112, 68, 28, 68 }, { 140, 68, 28, 68 }, { 112, 152, 28, 6 },
        { 0, 136, 55, 22 }, { 56, 136, 57, 22 } };

    spriteFrames = spriteData;

    byte[][] buttonData = { { -60, -20 }, { 20, 10 }, { 30, -12 } };

    buttonOffsets = buttonData;
  }
}
