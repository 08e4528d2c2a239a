// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType: why an entity is being spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL(false),
    CHUNK_GENERATION(false),
    SPAWNER(true),
    BREEDING(false),
    EVENT(false),
    SPAWN_EGG(false);

    /** Spawners place mobs wherever they are, whatever the light level. */
    private final boolean ignoresLight;

    MobSpawnType(boolean ignoresLight) {
        this.ignoresLight = ignoresLight;
    }

    public static boolean ignoresLightRequirements(MobSpawnType type) {
        return type.ignoresLight;
    }
}
