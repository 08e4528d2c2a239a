// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: one laid-out line of styled text (client side).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = new FormattedCharSequence() {
    };
}
