// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects the mod names, registered in BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only three effects, where Minecraft's MobEffects registers many more.
 */
public final class MobEffects {
    public static final Holder<MobEffect> GLOWING = register("glowing");
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");
    public static final Holder<MobEffect> WITHER = register("wither");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name) {
        MobEffect effect = Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name),
                new MobEffect("effect.minecraft." + name));
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }
}
