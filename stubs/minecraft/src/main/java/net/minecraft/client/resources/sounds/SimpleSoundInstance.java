// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound event with a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A menu sound (a button click, say): not placed in the world, at full volume. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 1.0F, pitch);
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + this.sound + ", volume " + this.volume + ", pitch " + this.pitch + "]";
    }
}
