/**
 * Records the screen size and fits a view of at most 176 by 208 px, centred with any odd leftover
 * pixel placed first; a width of 240 gives x 32. From the view it derives half sizes, lastDir as
 * the column count rounded up, and lastAction as (height - 20) / 16 + 1 rows. A 176 by 208 view
 * gives 11 columns and 12 rows.
 */
public final class ViewportInit {
    public ViewportInit(short width, short screenHeight) {
        short height = ShortCast.toShort(screenHeight);
        GameState.screenWidth = width;
        GameState.screenHeight = height;
        // the view is at most 176x208 and centred on larger screens
        if (176 > width) {
            GameState.viewport.width = width;
            GameState.viewport.x = 0;
        } else {
            GameState.viewport.width = 176;
            GameState.viewport.x = (short) ((width - 176 + 1) / 2);
        }
        if (208 > height) {
            GameState.viewport.height = height;
            GameState.viewport.y = 0;
        } else {
            GameState.viewport.height = 208;
            GameState.viewport.y = (short) ((height - 208 + 1) / 2);
        }
        GameState.scrollX = (short) (GameState.viewport.width >> 1);
        GameState.tileSize = (short) (GameState.viewport.height >> 1);
        GameState.lastDir = (byte) (GameState.viewport.width / 16 + GameState.boolToByte(GameState.viewport.width % 16 > 0));
        GameState.lastAction = (byte) ((GameState.viewport.height - 20) / 16 + 1);
        GameState.playHeight = (short) (GameState.viewport.height - 23);
    }
}
