// Stand-in for Minecraft's net.minecraft.network.chat.Component: a piece of chat/UI text, literal or translated, with styled siblings.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    /**
     * Text looked up by key in the en_us language files when rendered; the arguments fill its
     * %s / %1$s slots (components render as their text).
     */
    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    /** The plain text: this component's own text followed by its siblings' text, styles dropped. */
    String getString();

    /** A mutable copy of this component and its siblings. */
    MutableComponent copy();

    /** The text laid out as one line for drawing (client side). */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.plain(getString());
    }
}
