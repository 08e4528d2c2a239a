package com.rennelor.falconry.breeding;

import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.RaptorSpecies;

import java.util.Locale;

/**
 * The egg looks for all species. The texture is derived from the family,
 * with species-specific overrides.
 */
public enum EggLook {
    WHITE,
    DULL_WHITE,
    BLOTCHED,
    PALE_BLUE,
    SPECKLED_RED,
    CREAM_BLOTCHED,
    GREEN_BLOTCHED;

    public String textureName() {
        // The texture name is the lowercase constant name, so renaming a constant changes the
        // texture looked up.
        return name().toLowerCase(Locale.ROOT);
    }

    public static EggLook of(RaptorSpecies species) {
        // Species overrides first.
        if (species == RaptorSpecies.NORTHERN_GOSHAWK) {
            return PALE_BLUE;
        }
        if (species == RaptorSpecies.OSPREY || species == RaptorSpecies.BEARDED_VULTURE) {
            return CREAM_BLOTCHED;
        }
        if (species == RaptorSpecies.BLACK_VULTURE) {
            return GREEN_BLOTCHED;
        }
        if (species == RaptorSpecies.BALD_EAGLE || species == RaptorSpecies.HARPY_EAGLE) {
            return DULL_WHITE;
        }
        // The pygmy falcon – like all owls: plain white eggs.
        if (species == RaptorSpecies.AFRICAN_PYGMY_FALCON) {
            return WHITE;
        }
        // The family fallback is reached only if no species override above matched. New overrides
        // must go before it.
        return switch (species.family()) {
            case OWL -> WHITE;
            case FALCON -> SPECKLED_RED;
            default -> BLOTCHED;
        };
    }

    /**
     * The size of an egg: sub-linear in the model scale, so large species
     * do not lay oversized eggs.
     */
    public static float size(RaptorSpecies species) {
        // The model scale is raised to the power 0.6. For example, scale 2.0 gives about 1.52 and
        // scale 0.5 gives about 0.66.
        float size = (float) Math.pow(species.modelScale(), 0.6D);
        // Owls lay proportionally smaller eggs.
        return species.family() == Family.OWL ? size * 0.95F : size;
    }
}
