// Stand-in for Minecraft's net.minecraft.nbt.StringTag: an immutable text NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public final class StringTag implements Tag {

    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "null string tag");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** The text in double quotes, with quotes and backslashes escaped. */
    static String quote(String text) {
        // Always double quotes; Minecraft switches to single quotes when a double quote comes
        // first in the text.
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
