// Stand-in for Minecraft's net.minecraft.world.level.NaturalSpawner: spawns a group of mobs from the biome's spawn list where their spawn rules allow.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;

/**
 * One spawn attempt of the natural spawn cycle. The cycle that runs it for the chunks around players
 * each tick is not modelled here (it would fill every test world); the attempt itself is the game's.
 */
public final class NaturalSpawner {
    /** How far (in blocks, each way) group members scatter from the attempt's spot. */
    private static final int SCATTER = 5;

    private NaturalSpawner() {
    }

    /**
     * Draws one entry of the category from the biome at {@code pos} by weight and tries to place
     * a group of its size around the spot, each member on its type's heightmap and only where its
     * registered spawn rules allow; each one placed is finalized as a natural spawn.
     */
    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
        List<MobSpawnSettings.SpawnerData> entries = level.getBiome(pos).value().getMobSettings()
                .getMobs(category).unwrap();
        int total = 0;
        for (MobSpawnSettings.SpawnerData entry : entries) {
            total += entry.getWeight().asInt();
        }
        if (total <= 0) {
            return;
        }
        int roll = random.nextInt(total);
        MobSpawnSettings.SpawnerData data = entries.get(0);
        for (MobSpawnSettings.SpawnerData entry : entries) {
            roll -= entry.getWeight().asInt();
            if (roll < 0) {
                data = entry;
                break;
            }
        }
        EntityType<?> type = data.type;
        int count = data.minCount + random.nextInt(data.maxCount - data.minCount + 1);
        for (int i = 0; i < count; i++) {
            int x = pos.getX() + random.nextInt(SCATTER + 1) - random.nextInt(SCATTER + 1);
            int z = pos.getZ() + random.nextInt(SCATTER + 1) - random.nextInt(SCATTER + 1);
            BlockPos at = level.getHeightmapPos(SpawnPlacements.getHeightmapType(type),
                    new BlockPos(x, pos.getY(), z));
            if (!SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, at, random)) {
                continue;
            }
            Entity entity = type.create(level);
            if (!(entity instanceof Mob mob)) {
                continue;
            }
            mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.NATURAL, null);
            level.addFreshEntity(mob);
        }
    }
}
