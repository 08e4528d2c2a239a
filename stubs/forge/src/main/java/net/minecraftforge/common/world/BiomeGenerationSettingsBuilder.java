// Stand-in for Forge's net.minecraftforge.common.world.BiomeGenerationSettingsBuilder: a biome's placed features by step, open to change.
package net.minecraftforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * The stand-in's biomes carry no features of their own, so this starts empty; the features are
 * named by their placed-feature keys (the data files under worldgen/placed_feature).
 */
public class BiomeGenerationSettingsBuilder {
    private final Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features =
            new EnumMap<>(GenerationStep.Decoration.class);

    /** Adds the placed feature to the biome in the given step, after the ones already there. */
    public BiomeGenerationSettingsBuilder addFeature(GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        this.features.computeIfAbsent(step, s -> new ArrayList<>()).add(feature);
        return this;
    }

    /** The placed features of one step, in order. */
    public List<ResourceKey<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        return List.copyOf(this.features.getOrDefault(step, List.of()));
    }
}
