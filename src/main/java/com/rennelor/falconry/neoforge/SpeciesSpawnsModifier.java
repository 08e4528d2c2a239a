package com.rennelor.falconry.neoforge;

import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.worldgen.NestFeatures;
import com.mojang.serialization.MapCodec;


import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * The biome modifier behind {@code data/falconry/neoforge/biome_modifier/species_spawns.json}.
 * It adds to each biome the mod's spawns and nest features whose biome tags hold that biome, as
 * the Fabric entry point does through its biome modification API.
 */
public final class SpeciesSpawnsModifier implements BiomeModifier {

    /** The modifier has no settings of its own, so there is only one. */
    public static final SpeciesSpawnsModifier INSTANCE = new SpeciesSpawnsModifier();

    /**
     * Registered as "falconry:species_spawns" by FalconryNeoForge. The data file holds nothing but
     * its type, so the codec reads and writes no fields.
     */
    public static final MapCodec<SpeciesSpawnsModifier> CODEC = MapCodec.unit(() -> INSTANCE);

    private SpeciesSpawnsModifier() {
    }

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Everything is an addition, so it all happens in the ADD phase; modifiers that remove or
        // change entries in the later phases see these too.
        if (phase != Phase.ADD) {
            return;
        }
        for (ModEntities.BiomeSpawn spawn : ModEntities.biomeSpawns()) {
            // Weight and min/max group counts are passed through unchanged.
            if (biome.is(spawn.biomes())) {
                builder.getMobSpawnSettings().addSpawn(spawn.category(), new MobSpawnSettings.SpawnerData(
                        spawn.type(), spawn.weight(), spawn.minCount(), spawn.maxCount()));
            }
        }
        for (String placement : NestFeatures.PLACEMENTS) {
            // The same placement name selects both the biome tag and the placed feature.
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
