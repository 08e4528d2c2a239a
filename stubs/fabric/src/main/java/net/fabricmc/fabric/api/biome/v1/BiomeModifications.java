// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeModifications: adds mob spawns and placed features to the biomes a selector picks.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

import net.fabricmc.fabric.impl.biome.BiomeModificationImpl;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Modifications are kept and applied to every selected biome when the server loads its biomes. */
public final class BiomeModifications {

    private BiomeModifications() {
    }

    /** Each selected biome spawns the type in the category, in groups of min to max. */
    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory spawnGroup,
            EntityType<?> entityType, int weight, int minGroupSize, int maxGroupSize) {
        BiomeModificationImpl.addSpawn(selector, spawnGroup,
                new MobSpawnSettings.SpawnerData(entityType, weight, minGroupSize, maxGroupSize));
    }

    /** Each selected biome places the feature (a data-defined placed feature) in the step. */
    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeatureKey) {
        BiomeModificationImpl.addFeature(selector, step, placedFeatureKey);
    }
}
