// Stand-in for Forge's net.minecraftforge.common.world.MobSpawnSettingsBuilder: a biome's mob spawns, open to change.
package net.minecraftforge.common.world;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder extends MobSpawnSettings.Builder {
    /** Starts from the biome's current spawns. */
    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory category : MobCategory.values()) {
            original.getMobs(category).unwrap().forEach(data -> addSpawn(category, data));
        }
    }
}
