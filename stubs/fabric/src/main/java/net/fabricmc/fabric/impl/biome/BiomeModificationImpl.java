// Stand-in for Fabric API's net.fabricmc.fabric.impl.biome.BiomeModificationImpl: keeps the biome modifications and applies them to the server's biomes.
package net.fabricmc.fabric.impl.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModificationImpl {
    private static final List<SpawnAddition> SPAWNS = new ArrayList<>();
    private static final List<FeatureAddition> FEATURES = new ArrayList<>();
    /** What was applied, per biome: the added spawns and the added features by step. */
    private static final Map<ResourceKey<Biome>, Applied> APPLIED = new LinkedHashMap<>();
    private static boolean done;

    private BiomeModificationImpl() {
    }

    public static synchronized void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category,
            MobSpawnSettings.SpawnerData spawner) {
        checkNotApplied();
        SPAWNS.add(new SpawnAddition(selector, category, spawner));
    }

    public static synchronized void addFeature(Predicate<BiomeSelectionContext> selector,
            GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        checkNotApplied();
        FEATURES.add(new FeatureAddition(selector, step, feature));
    }

    private static void checkNotApplied() {
        if (done) {
            throw new IllegalStateException("Biome modifications must be added before the server loads its biomes");
        }
    }

    /**
     * Runs every modification over every biome of the registry, once: the spawns go into the
     * biome's spawn settings, the features into its list for their step. A feature must be defined
     * by the data on the classpath ({@code data/<ns>/worldgen/placed_feature/<path>.json}).
     */
    public static synchronized void apply(Registry<Biome> biomes) {
        if (done) {
            return;
        }
        done = true;
        for (Biome biome : biomes) {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, biomes.getKey(biome));
            Holder<Biome> holder = biomes.wrapAsHolder(biome);
            BiomeSelectionContext context = new Context(key, holder);
            Applied applied = new Applied(new EnumMap<>(MobCategory.class),
                    new EnumMap<>(GenerationStep.Decoration.class));
            for (SpawnAddition spawn : SPAWNS) {
                if (spawn.selector().test(context)) {
                    applied.spawns().computeIfAbsent(spawn.category(), c -> new ArrayList<>()).add(spawn.spawner());
                }
            }
            applied.spawns().forEach((category, added) -> addSpawns(biome, category, added));
            for (FeatureAddition feature : FEATURES) {
                if (feature.selector().test(context)) {
                    checkDefined(feature.feature());
                    applied.features().computeIfAbsent(feature.step(), s -> new ArrayList<>()).add(feature.feature());
                }
            }
            if (!applied.spawns().isEmpty() || !applied.features().isEmpty()) {
                APPLIED.put(key, applied);
            }
        }
    }

    /** The biomes that got something, with what they got, in registry order. */
    public static synchronized Map<ResourceKey<Biome>, Applied> applied() {
        return new LinkedHashMap<>(APPLIED);
    }

    /** The placed features added to the biome, by step; empty when none. */
    public static synchronized Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features(
            ResourceKey<Biome> biome) {
        Applied applied = APPLIED.get(biome);
        return applied == null ? Map.of() : applied.features();
    }

    private static void checkDefined(ResourceKey<PlacedFeature> feature) {
        ResourceLocation id = feature.location();
        String path = "data/" + id.getNamespace() + "/worldgen/placed_feature/" + id.getPath() + ".json";
        if (BiomeModificationImpl.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Unknown placed feature " + id + ": no " + path + " on the classpath");
        }
    }

    /** Appends the new entries to the category's list in the biome's spawn settings. */
    private static void addSpawns(Biome biome, MobCategory category, List<MobSpawnSettings.SpawnerData> added) {
        MobSpawnSettings settings = biome.getMobSettings();
        List<MobSpawnSettings.SpawnerData> entries = new ArrayList<>(settings.getMobs(category).unwrap());
        entries.addAll(added);
        settings.setMobs(category, entries);
    }

    private record SpawnAddition(Predicate<BiomeSelectionContext> selector, MobCategory category,
            MobSpawnSettings.SpawnerData spawner) {
    }

    private record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> feature) {
    }

    /** What one biome got. */
    public record Applied(Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawns,
            Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features) {
    }

    private record Context(ResourceKey<Biome> key, Holder<Biome> holder) implements BiomeSelectionContext {
        @Override
        public boolean hasTag(TagKey<Biome> tag) {
            return this.holder.is(tag);
        }
    }
}
