/*
 * Lists the kinds of prey and tests a living entity against each one with its own stored
 * predicate. Each predicate compares the entity's type with a built-in game type or with one of
 * the mod's registered types.
 */
package com.rennelor.falconry.species;

import com.rennelor.falconry.registry.ModEntities;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Types of prey, each matched by entity type. */
public enum PreyType {
    /**
     * The mod's entity types are read from their suppliers on each test rather than when this enum
     * loads.
     */
    MOUSE     (e -> e.getType() == ModEntities.MOUSE.get()),
    RAT       (e -> e.getType() == ModEntities.RAT.get()),
    QUAIL     (e -> e.getType() == ModEntities.QUAIL.get()),
    SPARROW   (e -> e.getType() == ModEntities.SPARROW.get()),
    RABBIT    (e -> e.getType() == EntityType.RABBIT),
    CRICKET   (e -> e.getType() == ModEntities.CRICKET.get()),
    BEETLE    (e -> e.getType() == ModEntities.BEETLE.get()),
    WORM      (e -> e.getType() == ModEntities.EARTHWORM.get()),
    CATERPILLAR(e -> e.getType() == ModEntities.CATERPILLAR.get()),
    FROG      (e -> e.getType() == EntityType.FROG),
    /**
     * FISH is the only kind that matches two entity types: cod or salmon.
     */
    FISH      (e -> e.getType() == EntityType.COD || e.getType() == EntityType.SALMON),
    SLOTH     (e -> e.getType() == ModEntities.SLOTH.get()),
    FOX       (e -> e.getType() == EntityType.FOX),
    /**
     * A goat counts as prey only while it is a baby, so adult goats never match.
     */
    GOAT_KID  (e -> e.getType() == EntityType.GOAT && e.isBaby()),
    ;

    private final Predicate<LivingEntity> matcher;

    PreyType(Predicate<LivingEntity> matcher) { this.matcher = matcher; }

    public boolean matches(LivingEntity entity) { return matcher.test(entity); }
}
