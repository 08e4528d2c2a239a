// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: one hit's damage type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;

    /** The direct entity delivers the hit (an arrow, a biting mob); the causing entity is behind it. */
    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** The entity responsible for the damage, if any. */
    @Nullable
    public Entity getEntity() {
        return this.causingEntity;
    }

    public DamageType type() {
        return this.type.value();
    }

    /** Whether the damage type is listed in the tag (data/<ns>/tags/damage_type/<path>.json). */
    public boolean is(TagKey<DamageType> tag) {
        return this.type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return this.type.is(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.type().msgId() + ")";
    }
}
