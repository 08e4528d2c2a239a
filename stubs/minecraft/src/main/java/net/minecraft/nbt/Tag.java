// Stand-in for Minecraft's net.minecraft.nbt.Tag: one NBT value, with the numeric type ids tags are stored under.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {

    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    /** The type id of this tag, one of the TAG_ constants. */
    byte getId();

    /** A deep copy; immutable tags return themselves. */
    Tag copy();

    /** Writes the payload (without the type id) in the binary NBT form. */
    void write(DataOutput out) throws IOException;

    /** The tag as text: a string tag's own text, otherwise its SNBT-like form. */
    default String getAsString() {
        return toString();
    }
}
