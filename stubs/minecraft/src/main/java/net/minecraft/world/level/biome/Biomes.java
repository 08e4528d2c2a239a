// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: keys of the biomes the mod names, and (in place of the data pack) the biome registry holding them.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData;

public final class Biomes {
    /**
     * The biomes are built here when the class loads; the game's Biomes holds only keys, and the
     * biomes themselves come from the server's registry.
     */
    private static final Registry<Biome> REGISTRY = new Registry<>(Registries.BIOME);

    /** The biome of every column a level has not been told otherwise about. */
    public static final ResourceKey<Biome> PLAINS = register("plains", new MobSpawnSettings.Builder()
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.SHEEP, 12, 4, 4))
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.PIG, 10, 4, 4))
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.COW, 8, 4, 4))
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.HORSE, 5, 2, 6))
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.DONKEY, 1, 1, 3)));
    public static final ResourceKey<Biome> DESERT = register("desert", new MobSpawnSettings.Builder()
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.RABBIT, 4, 2, 3))
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.CAMEL, 1, 1, 1)));

    public static final ResourceKey<Biome> FOREST = register("forest", new MobSpawnSettings.Builder()
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.SHEEP, 12, 4, 4))
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.COW, 8, 4, 4)));
    /**
     * These spawn lists hold only the creature entries shown, so an empty builder spawns nothing
     * here, while the game's biomes also spawn monsters.
     */
    public static final ResourceKey<Biome> STONY_PEAKS = register("stony_peaks", new MobSpawnSettings.Builder());
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = register("windswept_hills", new MobSpawnSettings.Builder()
            .addSpawn(MobCategory.CREATURE, new SpawnerData(EntityType.SHEEP, 12, 4, 4)));
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", new MobSpawnSettings.Builder());

    private Biomes() {}

    private static ResourceKey<Biome> register(String name, MobSpawnSettings.Builder mobs) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(REGISTRY, id, new Biome(mobs.build()));
        return ResourceKey.create(Registries.BIOME, id);
    }

    /** The registered holder of the biome, which knows its key and so its tags. */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        Biome biome = REGISTRY.get(key.location());
        if (biome == null) {
            throw new IllegalArgumentException("Unknown biome " + key.location());
        }
        return REGISTRY.wrapAsHolder(biome);
    }
}
