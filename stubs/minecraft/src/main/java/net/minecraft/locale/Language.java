// Stand-in for Minecraft's net.minecraft.locale.Language: the client's language, which lays text out for drawing (left to right).
package net.minecraft.locale;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The text as one line in drawing order; en_us runs left to right, so the order is kept. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.plain(text.getString());
    }
}
