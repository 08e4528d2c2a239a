// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: one sound to be played on the client.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
