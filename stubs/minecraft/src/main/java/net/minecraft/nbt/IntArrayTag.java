// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: an NBT array of ints (also how UUIDs and block positions are stored).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Minecraft's IntArrayTag is also an editable list of IntTag elements; this stub offers only the
 * raw array.
 */
public final class IntArrayTag implements Tag {

    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    /** The backing array itself, not a copy. */
    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int value : data) {
            out.writeInt(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(other.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]);
        }
        return out.append(']').toString();
    }
}
