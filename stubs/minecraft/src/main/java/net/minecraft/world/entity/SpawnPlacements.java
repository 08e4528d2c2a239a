// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacements: the registered spawn rules of each mob type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Rule<?>> RULES = new HashMap<>();

    private SpawnPlacements() {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos,
                     RandomSource random);
    }

    private record Rule<T extends Entity>(SpawnPlacementType placement, Heightmap.Types heightmap,
                                          SpawnPredicate<T> predicate) {
    }

    /** Registers the rules for one type; registering a type again replaces its rules. */
    public static <T extends Mob> void register(EntityType<T> type, SpawnPlacementType placement,
                                                Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        RULES.put(type, new Rule<>(placement, heightmap, predicate));
    }

    /** The heightmap natural spawning places this type on; unregistered types use the ground without leaves. */
    public static Heightmap.Types getHeightmapType(EntityType<?> type) {
        Rule<?> rule = RULES.get(type);
        return rule != null ? rule.heightmap() : Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
    }

    /** Whether the type may spawn here: its placement kind and its predicate must both agree. Unregistered types may. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level,
                                                             MobSpawnType spawnType, BlockPos pos,
                                                             RandomSource random) {
        Rule<T> rule = (Rule<T>) RULES.get(type);
        if (rule == null) {
            return true;
        }
        return rule.placement().isSpawnPositionOk(level, pos, type)
                && rule.predicate().test(type, level, spawnType, pos, random);
    }
}
