// Stand-in for Minecraft's net.minecraft.client.Options: the client settings the mod reads.
package net.minecraft.client;

public class Options {
    /** Whether the HUD is hidden (the F1 toggle). */
    public boolean hideGui;
    /** The key binds listed in the Controls screen; loaders append the mods' binds (the array is replaced). */
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
