// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType: what part of a widget a narration line describes.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    /** The widget's name, such as a button's label. */
    TITLE
}
