// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: makes the damage sources for common kinds of harm.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    /** One holder per damage type, keyed so that tag checks can find it. */
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> types = new HashMap<>();
    private final DamageSource fall;

    public DamageSources() {
        this.fall = new DamageSource(type(DamageTypes.FALL));
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        return this.types.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath())));
    }

    public DamageSource fall() {
        return this.fall;
    }

    /** A melee hit by the mob. */
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(type(DamageTypes.MOB_ATTACK), mob, mob);
    }
}
