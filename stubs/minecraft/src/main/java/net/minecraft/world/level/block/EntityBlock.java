// Stand-in for Minecraft's net.minecraft.world.level.block.EntityBlock: a block that keeps a block entity, and may tick it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface EntityBlock {
    /** The block entity for a newly placed {@code state}, or null if this state keeps none. */
    @Nullable
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);

    /** What ticks the block entity each game tick in this level, or null for nothing. */
    @Nullable
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        return null;
    }
}
