/*
 * Answers whether a species has a distinct juvenile plumage by checking membership in one fixed,
 * unmodifiable set of species.
 */
package com.rennelor.falconry.breeding;

import com.rennelor.falconry.species.RaptorSpecies;

import java.util.Set;

/**
 * The species with a distinct juvenile plumage.
 */
public final class JuvenilePlumage {

    private static final Set<RaptorSpecies> SPECIES = Set.of(
            RaptorSpecies.BALD_EAGLE, RaptorSpecies.RED_TAILED_HAWK,
            RaptorSpecies.NORTHERN_GOSHAWK, RaptorSpecies.PEREGRINE_FALCON,
            RaptorSpecies.GYRFALCON, RaptorSpecies.RED_SHOULDERED_HAWK,
            RaptorSpecies.HARRIS_HAWK, RaptorSpecies.GOLDEN_EAGLE,
            RaptorSpecies.HARPY_EAGLE, RaptorSpecies.OSPREY,
            RaptorSpecies.SNOWY_OWL, RaptorSpecies.BEARDED_VULTURE);

    private JuvenilePlumage() {
    }

    public static boolean has(RaptorSpecies species) {
        // A species not in the set gives false; a null species throws NullPointerException,
        // because sets made by Set.of reject null lookups.
        return SPECIES.contains(species);
    }
}
