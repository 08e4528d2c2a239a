// Stand-in for Minecraft's net.minecraft.client.Options: the client settings the mod reads.
package net.minecraft.client;

public class Options {
    /** Whether the HUD is hidden (the F1 toggle). */
    public boolean hideGui;
}
