// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes: the placement kinds the mod uses.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public interface SpawnPlacementTypes {
    /** Anywhere at all. */
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    /** Standing on something solid, with room for the body in the spot and the one above. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        return !isOpen(level, below) && isOpen(level, pos) && isOpen(level, pos.above());
    };

    private static boolean isOpen(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
