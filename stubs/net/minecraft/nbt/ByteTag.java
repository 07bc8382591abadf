// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Each call builds a new tag, unlike Minecraft, which returns a cached instance for every byte
     * value, so compare with equals rather than ==.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public Number getAsNumber() { return data; }
    @Override public void write(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public String toString() { return data + "b"; }
}
