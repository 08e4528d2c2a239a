// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: one effect on an entity, with its strength and time left.
package net.minecraft.world.effect;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class MobEffectInstance {
    static {
        // Saved effects are looked up by id, so the vanilla ones must be registered before a load.
        Objects.requireNonNull(MobEffects.GLOWING);
    }

    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public boolean is(Holder<MobEffect> effect) {
        return this.effect.value() == effect.value();
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    /** Counts the effect down one tick; false once it has run out. */
    public boolean tick() {
        if (this.duration > 0) {
            this.duration--;
        }
        return this.duration > 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this.effect.value());
        tag.putString("id", String.valueOf(id));
        tag.putInt("amplifier", this.amplifier);
        tag.putInt("duration", this.duration);
        tag.putBoolean("ambient", this.ambient);
        tag.putBoolean("show_particles", this.visible);
        tag.putBoolean("show_icon", this.showIcon);
        return tag;
    }

    /** The saved effect, or null when its id names no registered effect. */
    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.tryParse(tag.getString("id")));
        if (effect == null) {
            return null;
        }
        return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), tag.getInt("duration"),
                tag.getInt("amplifier"), tag.getBoolean("ambient"), tag.getBoolean("show_particles"),
                tag.getBoolean("show_icon"));
    }
}
