// Stand-in for Forge's net.minecraftforge.common.world.ModifiableBiomeInfo: a biome's spawns and features before and after the biome modifiers.
package net.minecraftforge.common.world;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.jetbrains.annotations.Nullable;

/**
 * One per biome. Forge keeps it on the biome itself; the stand-in's {@code Biome} has no room
 * for it, so it is found with {@link #of(Biome)}.
 */
public class ModifiableBiomeInfo {
    private static final Map<Biome, ModifiableBiomeInfo> INFOS = new IdentityHashMap<>();

    private final BiomeInfo originalBiomeInfo;
    @Nullable
    private BiomeInfo modifiedBiomeInfo;

    private ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) {
        this.originalBiomeInfo = originalBiomeInfo;
    }

    /** The biome's info, made from a copy of its own spawns the first time it is asked for. */
    public static ModifiableBiomeInfo of(Biome biome) {
        return INFOS.computeIfAbsent(biome, b -> new ModifiableBiomeInfo(
                new BiomeInfo(new MobSpawnSettingsBuilder(b.getMobSettings()).build(), Map.of())));
    }

    /** The modified info once the modifiers have run, the original before. */
    public BiomeInfo get() {
        return this.modifiedBiomeInfo != null ? this.modifiedBiomeInfo : this.originalBiomeInfo;
    }

    public BiomeInfo getOriginalBiomeInfo() {
        return this.originalBiomeInfo;
    }

    /** Runs every modifier over the biome, phase by phase, starting from the original info. */
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = BiomeInfo.Builder.copyOf(this.originalBiomeInfo);
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) {
                modifier.modify(biome, phase, builder);
            }
        }
        this.modifiedBiomeInfo = builder.build();
    }

    /** A biome's mob spawns and its placed features by step. */
    public record BiomeInfo(MobSpawnSettings mobSpawnSettings,
            Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features) {

        public static class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings;
            private final BiomeGenerationSettingsBuilder generationSettings;

            private Builder(MobSpawnSettingsBuilder mobSpawnSettings, BiomeGenerationSettingsBuilder generationSettings) {
                this.mobSpawnSettings = mobSpawnSettings;
                this.generationSettings = generationSettings;
            }

            public static Builder copyOf(BiomeInfo original) {
                BiomeGenerationSettingsBuilder generation = new BiomeGenerationSettingsBuilder();
                original.features().forEach((step, keys) -> keys.forEach(key -> generation.addFeature(step, key)));
                return new Builder(new MobSpawnSettingsBuilder(original.mobSpawnSettings()), generation);
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return this.mobSpawnSettings;
            }

            public BiomeGenerationSettingsBuilder getGenerationSettings() {
                return this.generationSettings;
            }

            public BiomeInfo build() {
                Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features =
                        new EnumMap<>(GenerationStep.Decoration.class);
                for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
                    List<ResourceKey<PlacedFeature>> keys = this.generationSettings.getFeatures(step);
                    if (!keys.isEmpty()) {
                        features.put(step, keys);
                    }
                }
                return new BiomeInfo(this.mobSpawnSettings.build(), features);
            }
        }
    }
}
