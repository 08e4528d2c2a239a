// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures and wraps text, every character the same width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** No glyphs are loaded: each character (code point) is {@link #CHAR_WIDTH} pixels wide. */
public class Font {
    /** Width of every character, spacing included. */
    public static final int CHAR_WIDTH = 6;

    /** Height of one line of text. */
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth) / CHAR_WIDTH;
        if (text.codePointCount(0, text.length()) <= fits) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }

    /** The longest start of the text that fits in {@code maxWidth}, as plain text. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return Component.literal(plainSubstrByWidth(text.getString(), maxWidth));
    }

    /**
     * Word-wraps the text into lines of at most {@code maxWidth}: lines break at spaces (the
     * space is dropped) and at line breaks; a word longer than a line is cut where it fills one.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int wordLength = word.codePointCount(0, word.length());
                int lineLength = line.codePointCount(0, line.length());
                if (lineLength > 0 && lineLength + 1 + wordLength <= perLine) {
                    line.append(' ').append(word);
                    continue;
                }
                if (lineLength > 0) {
                    lines.add(FormattedCharSequence.plain(line.toString()));
                    line.setLength(0);
                }
                // A word too long for a line fills whole lines, and its rest starts the next one.
                while (word.codePointCount(0, word.length()) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(FormattedCharSequence.plain(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.plain(line.toString()));
        }
        return lines;
    }
}
