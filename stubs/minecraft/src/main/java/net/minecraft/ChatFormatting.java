// Stand-in for Minecraft's net.minecraft.ChatFormatting: the text colours the mod styles its messages with.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    DARK_GRAY,
    GOLD,
    GRAY,
    GREEN
}
