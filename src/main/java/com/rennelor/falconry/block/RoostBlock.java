package com.rennelor.falconry.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A block a bird can stand on (instead of the ground).
 *
 * <p>{@link #standingSpot} returns the world position a bird stands at on one of these blocks,
 * raised above the block's base by {@link #roostHeight}.</p>
 */
public interface RoostBlock {

    /** Height (in blocks, above the block's base) at which a bird stands on it. */
    double roostHeight(BlockState state);

    /** Whether this block counts as a perch spot. Defaults to {@code true}. */
    default boolean isPerchSpot() {
        // Returns true unless a roost overrides it.
        return true;
    }

    /** Horizontal offset from the block centre at which a bird stands. */
    default Vec3 roostOffset(BlockState state) {
        return Vec3.ZERO;
    }

    /** Whether this roost is a rock. */
    default boolean isRock() {
        return false;
    }

    /** The position a bird on {@code pos} stands at, or {@code null} if there's no roost there. */
    @Nullable
    static Vec3 standingSpot(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Any block that isn't a RoostBlock yields null, so callers must check the result.
        if (state.getBlock() instanceof RoostBlock roost) {
            Vec3 offset = roost.roostOffset(state);
            // Only the x and z of the offset are used, because the height comes from roostHeight.
            // For example, pos (4, 70, 4) with offset x 0.1 and height 0.625 gives (4.6, 70.625,
            // 4.5).
            return new Vec3(pos.getX() + 0.5 + offset.x, pos.getY() + roost.roostHeight(state),
                    pos.getZ() + 0.5 + offset.z);
        }
        return null;
    }
}
