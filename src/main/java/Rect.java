/**
 * Mutable short rectangle, shared and overwritten by the drawing code.
 */
public final class Rect {
  public short x;
  public short y;
  public short width;
  public short height;
}
