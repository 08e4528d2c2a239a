// Stand-in for NeoForge's net.neoforged.neoforge.common.world.BiomeGenerationSettingsBuilder: the placed features a biome decorates its chunks with, per generation step, open to changes.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** The stand-in's biomes generate no chunks, so features are kept by their data key. */
public class BiomeGenerationSettingsBuilder {
    private final Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features =
            new EnumMap<>(GenerationStep.Decoration.class);

    public BiomeGenerationSettingsBuilder(Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> original) {
        original.forEach((step, list) -> this.features.put(step, new ArrayList<>(list)));
    }

    public BiomeGenerationSettingsBuilder addFeature(GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        this.features.computeIfAbsent(step, s -> new ArrayList<>()).add(feature);
        return this;
    }

    Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> build() {
        Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> copy =
                new EnumMap<>(GenerationStep.Decoration.class);
        this.features.forEach((step, list) -> copy.put(step, List.copyOf(list)));
        return copy;
    }
}
