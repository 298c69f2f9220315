/**
 * Sets the value, type and flag of ChannelBuffer columns, taking type and flag from
 * GameState.frameAnchorX and frameAnchorY. drawColumns numbers the columns from start, with values
 * counting up from offset, and reads the anchors at the same index; e.g. start 2 and offset 10
 * give column 3 the value 11 and anchor index 11. drawColumn sets one column directly.
 */
public final class TileDrawer {
  public final void drawColumns(ChannelBuffer cb, int start, int count, int offset) {
    drawRange(cb, (byte) start, (byte) count, (short) offset, (short) (offset - start));
  }

  public final void drawRange(ChannelBuffer cb, byte worldStart, byte count, short startValue, short tileOffset) {
    for (short x = (short) worldStart; x < worldStart + count; x++) {
      cb.setValue((byte) x, startValue + x - worldStart);
      // Anchor tables are indexed from tileOffset plus the column, which drawColumns sets to offset
      // minus start.
      cb.setType((byte) x, GameState.frameAnchorX[tileOffset + x]);
      cb.setFlag((byte) x, GameState.frameAnchorY[tileOffset + x]);
    }
  }

  public final void drawColumn(ChannelBuffer channelBuffer, int column, int value, int tileIndex) {
    channelBuffer.setValue((byte) column, value);
    channelBuffer.setType((byte) column, GameState.frameAnchorX[tileIndex]);
    channelBuffer.setFlag((byte) column, GameState.frameAnchorY[tileIndex]);
  }
}
