// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: the kinds of column height a level reports.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {

    public enum Types {
        /** Counts every block that isn't air. */
        WORLD_SURFACE,
        /** Counts blocks with a collision shape and blocks holding fluid (so leaves too). */
        MOTION_BLOCKING,
        /** Like MOTION_BLOCKING, but leaves don't count. */
        MOTION_BLOCKING_NO_LEAVES;

        /** Whether the block at {@code pos} counts for this heightmap. */
        public boolean counts(BlockState state, BlockGetter level, BlockPos pos) {
            if (this == WORLD_SURFACE) {
                return !state.isAir();
            }
            boolean blocking = !state.getCollisionShape(level, pos).isEmpty() || !state.getFluidState().isEmpty();
            return this == MOTION_BLOCKING ? blocking : blocking && !state.is(BlockTags.LEAVES);
        }
    }
}
