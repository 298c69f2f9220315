public final class ViewportInit {
    public ViewportInit(short mapWidth, short mapHeight) {
        short width = mapWidth;
        short height = ShortCast.toShort(mapHeight);
        GameState.screenWidth = width;
        GameState.screenHeight = height;
        // the view is at most 176x208 and centred on larger screens
        if (176 > width) {
            GameState.viewRect.width = width;
            GameState.viewRect.x = 0;
        } else {
            GameState.viewRect.width = 176;
            GameState.viewRect.x = (short) ((width - 176 + 1) / 2);
        }
        if (208 > height) {
            GameState.viewRect.height = height;
            GameState.viewRect.y = 0;
        } else {
            GameState.viewRect.height = 208;
            GameState.viewRect.y = (short) ((height - 208 + 1) / 2);
        }
        GameState.halfViewWidth = (short) (GameState.viewRect.width >> 1);
        GameState.halfViewHeight = (short) (GameState.viewRect.height >> 1);
        // Width in tiles rounds up, so 176 px gives 11. Height leaves 20 px for the HUD, so 208 px
        // gives 188 / 16 + 1 = 12.
        GameState.lastDir = (byte) (GameState.viewRect.width / 16 + GameState.boolToByte(GameState.viewRect.width % 16 > 0));
        GameState.lastAction = (byte) ((GameState.viewRect.height - 20) / 16 + 1);
        GameState.hudTop = (short) (GameState.viewRect.height - 23);
    }
}
