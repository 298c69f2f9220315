/**
 * Narrows an int to short, keeping its low 16 bits: 70000 gives 4464.
 */
public final class ShortCast {
  public static final short toShort(int i) {
    return (short) i;
  }
}
