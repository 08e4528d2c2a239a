// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a named sound; nothing is ever loaded or played.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class SoundEvent {
    private final ResourceLocation location;
    // Audible range in blocks; null means the range grows with the volume.
    @Nullable
    private final Float fixedRange;

    private SoundEvent(ResourceLocation location, @Nullable Float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, null);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + this.location + (this.fixedRange != null ? ", range " + this.fixedRange : "") + "]";
    }
}
