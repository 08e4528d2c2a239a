// Stand-in for Minecraft's net.minecraft.network.chat.Style: the look of a text component (colour, italics); unset parts are null.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {

    public static final Style EMPTY = new Style(null, null);

    @Nullable
    private final ChatFormatting color;
    @Nullable
    private final Boolean italic;

    private Style(@Nullable ChatFormatting color, @Nullable Boolean italic) {
        this.color = color;
        this.italic = italic;
    }

    public Style withColor(@Nullable ChatFormatting color) {
        return new Style(color, italic);
    }

    /** Sets italics on or off, or back to unset with null. */
    public Style withItalic(@Nullable Boolean italic) {
        return new Style(color, italic);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && other.color == color && Objects.equals(other.italic, italic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", italic=" + italic + "}";
    }
}
