package com.rennelor.falconry.forge;

import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.worldgen.NestFeatures;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;

/**
 * The Forge biome modifier behind {@code data/falconry/forge/biome_modifier/species_spawns.json}.
 * It has no settings of its own: like the Fabric entry point, it reads the spawn table
 * ({@link ModEntities#biomeSpawns()}) and the nest placements ({@link NestFeatures}) in code, so
 * the three loaders spawn the same animals and nests in the same biomes.
 */
public record SpeciesSpawnsModifier() implements BiomeModifier {
    /** Registered as {@code falconry:species_spawns}, the data file's {@code type}. */
    public static final MapCodec<SpeciesSpawnsModifier> CODEC = MapCodec.unit(SpeciesSpawnsModifier::new);

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Everything here is an addition, so it runs in the ADD phase only.
        if (phase != Phase.ADD) {
            return;
        }
        for (ModEntities.BiomeSpawn spawn : ModEntities.biomeSpawns()) {
            // Weight and group sizes pass through unchanged, as on Fabric.
            if (biome.is(spawn.biomes())) {
                builder.getMobSpawnSettings().addSpawn(spawn.category(), new MobSpawnSettings.SpawnerData(
                        spawn.type(), spawn.weight(), spawn.minCount(), spawn.maxCount()));
            }
        }
        for (String placement : NestFeatures.PLACEMENTS) {
            // The placement name selects both the biome tag and the placed feature.
            if (biome.is(NestFeatures.biomes(placement))) {
                builder.getGenerationSettings().addFeature(
                        GenerationStep.Decoration.TOP_LAYER_MODIFICATION, NestFeatures.placed(placement));
            }
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC;
    }
}
