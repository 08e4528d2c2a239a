// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText: text that can be measured and cut into lines (every Component is one).
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, styles dropped. */
    String getString();
}
