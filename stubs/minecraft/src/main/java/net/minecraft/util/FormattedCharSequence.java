// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: one laid-out line of styled text (client side).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = new FormattedCharSequence() {
    };

    /** A line of plain text (the stand-in draws and measures lines by their characters). */
    static FormattedCharSequence plain(String text) {
        return new Plain(text);
    }

    /** The line's characters, styles dropped. */
    default String text() {
        return "";
    }

    /** A line holding just its characters. */
    record Plain(String text) implements FormattedCharSequence {
    }
}
