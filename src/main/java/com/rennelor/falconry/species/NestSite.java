/*
 * Records the nest sites each raptor species accepts, and classifies a placed nest block as one of
 * the same six sites. A site returned by at can therefore be checked directly against the set
 * returned by of for a species.
 */
package com.rennelor.falconry.species;

import com.rennelor.falconry.block.NestBlock;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where a species may nest. STICK_NEST blocks count as treetop or crag by
 * what they sit on.
 */
public enum NestSite {
    TREETOP,
    CRAG,
    TREE_HOLLOW,
    LEDGE,
    BURROW,
    SNOW;

    /**
     * Filled once by the static block below, with one EnumSet per species; putting a species in
     * twice would keep only its last set.
     */
    private static final Map<RaptorSpecies, Set<NestSite>> SITES = new HashMap<>();

    static {
        for (RaptorSpecies treetop : new RaptorSpecies[]{
                RaptorSpecies.RED_TAILED_HAWK, RaptorSpecies.RED_SHOULDERED_HAWK,
                RaptorSpecies.HARRIS_HAWK, RaptorSpecies.NORTHERN_GOSHAWK,
                RaptorSpecies.BALD_EAGLE, RaptorSpecies.HARPY_EAGLE, RaptorSpecies.OSPREY,
                RaptorSpecies.MERLIN, RaptorSpecies.GREAT_HORNED_OWL }) {
            SITES.put(treetop, EnumSet.of(TREETOP));
        }
        // The golden eagle is the only species given two sites, so a stick nest suits it whether
        // it rests on wood or on rock.
        SITES.put(RaptorSpecies.GOLDEN_EAGLE, EnumSet.of(TREETOP, CRAG));
        SITES.put(RaptorSpecies.BEARDED_VULTURE, EnumSet.of(CRAG));
        for (RaptorSpecies hollow : new RaptorSpecies[]{
                RaptorSpecies.AMERICAN_KESTREL, RaptorSpecies.AFRICAN_PYGMY_FALCON, RaptorSpecies.BARN_OWL }) {
            SITES.put(hollow, EnumSet.of(TREE_HOLLOW));
        }
        for (RaptorSpecies ledge : new RaptorSpecies[]{
                RaptorSpecies.LANNER_FALCON, RaptorSpecies.PEREGRINE_FALCON, RaptorSpecies.GYRFALCON,
                RaptorSpecies.EURASIAN_EAGLE_OWL, RaptorSpecies.BLACK_VULTURE }) {
            SITES.put(ledge, EnumSet.of(LEDGE));
        }
        SITES.put(RaptorSpecies.BURROWING_OWL, EnumSet.of(BURROW));
        SITES.put(RaptorSpecies.SNOWY_OWL, EnumSet.of(SNOW));
    }

    /** Sites a species accepts. */
    public static Set<NestSite> of(RaptorSpecies species) {
        // A species with no entry gets an empty set, so no site at all is accepted for it.
        return SITES.getOrDefault(species, Set.of());
    }

    /** The site a nest block offers a bird. */
    public static NestSite at(BlockGetter level, BlockPos pos,
                              BlockState state) {
        if (state.getBlock() instanceof NestBlock nest) {
            return switch (nest.kind()) {
                case STICK_NEST -> {
                    // Only the block directly beneath the nest decides its site. A stick nest on
                    // oak logs or leaves counts as TREETOP, while one on stone, dirt or any other
                    // block counts as CRAG.
                    var below = level.getBlockState(pos.below());
                    boolean treetop = below.is(BlockTags.LEAVES)
                            || below.is(BlockTags.LOGS);
                    yield treetop ? TREETOP : CRAG;
                }
                // Nest boxes and tree hollows both count as TREE_HOLLOW, the site of the kestrel,
                // pygmy falcon and barn owl.
                case NEST_BOX, TREE_HOLLOW -> TREE_HOLLOW;
                // A ground scrape counts as LEDGE, which is the site the ledge-nesting falcons,
                // the eagle owl and the black vulture accept.
                case GROUND_SCRAPE -> LEDGE;
                case BURROW -> BURROW;
                case SNOW_SCRAPE -> SNOW;
            };
        }
        // Any block that is not a nest block is reported as TREETOP.
        return TREETOP;
    }
}
