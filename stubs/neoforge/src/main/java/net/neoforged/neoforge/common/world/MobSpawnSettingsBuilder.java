// Stand-in for NeoForge's net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder: a biome's mob spawns, open to changes.
package net.neoforged.neoforge.common.world;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder extends MobSpawnSettings.Builder {
    /** Starts with every spawn entry the settings already hold. */
    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory category : MobCategory.values()) {
            for (MobSpawnSettings.SpawnerData data : original.getMobs(category).unwrap()) {
                addSpawn(category, data);
            }
        }
    }
}
