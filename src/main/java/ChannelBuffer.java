/**
 * Stores short values with byte types and flags in three parallel arrays that resize always
 * reallocates together. The setters write at an explicit index, while the getters read at cursor.
 * In single mode each array has one slot, so every getter reads slot 0 whatever cursor holds.
 */
public final class ChannelBuffer {
    public byte count;

    private short[] values;

    private byte[] types;

    private byte[] flags;

    public byte cursor;

    public boolean single;

    public boolean enabled;

    public ChannelBuffer(final int length) {
        resize(length, length);
    }

    // When the requested count differs from the length, all reads share a single slot.
    public final void resize(int length, final int count) {
        if (count != length) {
            length = 1;
            single = true;
        }
        this.values = new short[length];
        this.types = new byte[length];
        this.flags = new byte[length];
        // The requested count is kept even when the arrays hold one slot, and the cast to byte
        // makes values above 127 wrap negative.
        this.count = (byte) count;
    }

    public final short getValue() {
        if (single) {
            return this.values[0];
        }
        return this.values[this.cursor];
    }

    public final void setValue(final byte index, final int value) {
        this.values[index] = (short) value;
    }

    public final byte getType() {
        if (!single) {
            return this.types[this.cursor];
        }
        return this.types[0];
    }

    public final byte getFlag() {
        if (!single) {
            return this.flags[this.cursor];
        }
        return this.flags[0];
    }

    public final void setType(final byte index, final byte kind) {
        this.types[index] = kind;
    }

    public final void setFlag(final byte index, final byte flag) {
        this.flags[index] = flag;
    }
}
