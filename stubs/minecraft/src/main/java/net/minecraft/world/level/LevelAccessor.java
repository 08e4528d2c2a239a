// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: a readable world that can also be changed and ticked.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.ticks.LevelTickAccess;

import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends LevelReader {

    /** Sets a block; flag bit 1 also updates the neighbours' shapes. @return whether anything changed. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    /** Replaces the block with air, without drops. */
    boolean removeBlock(BlockPos pos, boolean isMoving);

    boolean addFreshEntity(Entity entity);

    RandomSource getRandom();

    /** Runs the block's scheduled tick at this position after {@code delay} game ticks. */
    void scheduleTick(BlockPos pos, Block block, int delay);

    LevelTickAccess<Block> getBlockTicks();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    /** Sounds are not played here. */
    void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch);
}
