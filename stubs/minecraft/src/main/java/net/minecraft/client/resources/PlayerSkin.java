// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin: a player's skin texture and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** The skin texture a player is drawn with, and whether its arms are wide or slim. */
public record PlayerSkin(ResourceLocation texture, Model model) {

    /** The two arm shapes a skin can use: wide (4 pixels) or slim (3 pixels). */
    public enum Model {
        SLIM,
        WIDE
    }
}
