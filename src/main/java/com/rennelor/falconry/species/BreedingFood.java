package com.rennelor.falconry.species;

import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The food a species breeds on: fish for fish eaters, bones or rotten flesh
 * for carrion eaters, chicken for bird hunters, rabbit for the rest.
 */
public final class BreedingFood {
    private BreedingFood() {}

    private static final Set<RaptorSpecies> FISH_EATERS = Set.of(
            RaptorSpecies.OSPREY, RaptorSpecies.BALD_EAGLE);
    private static final Set<RaptorSpecies> BIRD_HUNTERS = Set.of(
            RaptorSpecies.MERLIN, RaptorSpecies.LANNER_FALCON, RaptorSpecies.PEREGRINE_FALCON,
            RaptorSpecies.GYRFALCON, RaptorSpecies.NORTHERN_GOSHAWK);

    /** Accepted items for a species. */
    public static List<ItemStack> of(RaptorSpecies species) {
        // The order of checks matters. Fish eaters get fish even if they also take carrion, and
        // carrion eaters are checked before bird hunters.
        if (FISH_EATERS.contains(species)) return List.of(new ItemStack(Items.SALMON), new ItemStack(Items.COD));
        if (species.carrion() == Carrion.BONES) return List.of(new ItemStack(Items.BONE));
        if (species.carrion() == Carrion.FLESH) return List.of(new ItemStack(Items.ROTTEN_FLESH));
        if (BIRD_HUNTERS.contains(species)) return List.of(new ItemStack(Items.CHICKEN));
        return List.of(new ItemStack(Items.RABBIT));
    }

    public static boolean isFor(RaptorSpecies species, ItemStack stack) {
        // Matches by item only, ignoring count and components. Each call builds a fresh list.
        for (ItemStack food : of(species)) if (stack.is(food.getItem())) return true;
        return false;
    }
}
