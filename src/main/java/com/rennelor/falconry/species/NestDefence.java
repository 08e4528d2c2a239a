/*
 * Gives each raptor species a nest-defence level, which pairs a per-strike damage value with a
 * strike interval in ticks. The level is looked up in a fixed species table, and a species the
 * table lacks falls back to the mildest level.
 */
package com.rennelor.falconry.species;

import java.util.Map;

/**
 * How a species defends its nest. WARN: no damage. STRIKE: light strikes
 * every 40 ticks. ATTACK: harder strikes every 80 ticks.
 */
public enum NestDefence {
    WARN(0, 0),
    STRIKE(1, 40),
    ATTACK(3, 80);

    /**
     * Per-strike damage; the int literals passed to the constructor widen to float, so ATTACK
     * holds 3.0.
     */
    public final float damage;
    /** Ticks between strikes. */
    public final int strikeCooldown;

    NestDefence(float damage, int strikeCooldown) {
        this.damage = damage;
        this.strikeCooldown = strikeCooldown;
    }

    /**
     * Map.ofEntries builds an immutable map and rejects duplicate keys, so listing a species twice
     * would make the enum fail to initialise.
     */
    private static final Map<RaptorSpecies, NestDefence> BY_SPECIES = Map.ofEntries(
            Map.entry(RaptorSpecies.RED_TAILED_HAWK, STRIKE),
            Map.entry(RaptorSpecies.RED_SHOULDERED_HAWK, STRIKE),
            Map.entry(RaptorSpecies.HARRIS_HAWK, STRIKE),
            Map.entry(RaptorSpecies.LANNER_FALCON, STRIKE),
            Map.entry(RaptorSpecies.PEREGRINE_FALCON, STRIKE),
            Map.entry(RaptorSpecies.GYRFALCON, STRIKE),
            Map.entry(RaptorSpecies.SNOWY_OWL, STRIKE),
            Map.entry(RaptorSpecies.GOLDEN_EAGLE, STRIKE),
            Map.entry(RaptorSpecies.NORTHERN_GOSHAWK, ATTACK),
            Map.entry(RaptorSpecies.GREAT_HORNED_OWL, ATTACK),
            Map.entry(RaptorSpecies.EURASIAN_EAGLE_OWL, ATTACK),
            Map.entry(RaptorSpecies.HARPY_EAGLE, ATTACK));

    /**
     * A species absent from the table, such as the black vulture, gets WARN, whose damage and
     * cooldown are both 0.
     */
    public static NestDefence of(RaptorSpecies species) {
        return BY_SPECIES.getOrDefault(species, WARN);
    }
}
