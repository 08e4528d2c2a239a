// Stand-in for NeoForge's net.neoforged.neoforge.common.world.ModifiableBiomeInfo: a biome's settings as loaded, and as the biome modifiers left them.
package net.neoforged.neoforge.common.world;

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

/** NeoForge keeps one of these in each biome; here they are kept by biome. */
public class ModifiableBiomeInfo {
    private static final Map<Biome, ModifiableBiomeInfo> BY_BIOME = new IdentityHashMap<>();

    private final BiomeInfo originalBiomeInfo;
    @Nullable
    private BiomeInfo modifiedBiomeInfo;

    public ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) {
        this.originalBiomeInfo = originalBiomeInfo;
    }

    /**
     * The biome's info, made on first use from a copy of its settings as they stand (the
     * stand-in's biomes have no features).
     */
    public static synchronized ModifiableBiomeInfo of(Biome biome) {
        return BY_BIOME.computeIfAbsent(biome, b -> new ModifiableBiomeInfo(
                new BiomeInfo(new MobSpawnSettingsBuilder(b.getMobSettings()).build(), Map.of())));
    }

    /** The modified info once the modifiers ran, else the original. */
    public BiomeInfo get() {
        return this.modifiedBiomeInfo != null ? this.modifiedBiomeInfo : this.originalBiomeInfo;
    }

    public BiomeInfo getOriginalBiomeInfo() {
        return this.originalBiomeInfo;
    }

    /** Runs every modifier over the biome, phase by phase; a biome is modified only once. */
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        if (this.modifiedBiomeInfo != null) {
            throw new IllegalStateException("Biome modifiers already applied to " + biome.unwrapKey());
        }
        BiomeInfo.Builder builder = BiomeInfo.Builder.copyOf(this.originalBiomeInfo);
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) {
                modifier.modify(biome, phase, builder);
            }
        }
        this.modifiedBiomeInfo = builder.build();
    }

    /** What modifiers can change in a biome: its mob spawns and its placed features. */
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
                return new Builder(new MobSpawnSettingsBuilder(original.mobSpawnSettings()),
                        new BiomeGenerationSettingsBuilder(original.features()));
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return this.mobSpawnSettings;
            }

            public BiomeGenerationSettingsBuilder getGenerationSettings() {
                return this.generationSettings;
            }

            public BiomeInfo build() {
                return new BiomeInfo(this.mobSpawnSettings.build(), this.generationSettings.build());
            }
        }
    }
}
