/*
 * Places a trap block whose BAIT property tells whether it holds bait and of which kind. Static
 * helpers let other code check, set and clear the bait at a position. Setting non-NONE bait
 * schedules a tick. Each tick runs TrapLogic.check and reschedules, so checks repeat for as long
 * as bait stays. Breaking a baited trap hands its bait to TrapLogic.releaseBait.
 */
package com.rennelor.falconry.block;

import com.rennelor.falconry.species.BaitType;
import com.rennelor.falconry.trust.FalconryTuning;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The bal-chatri trap as a placed block. While baited it schedules a tick
 * every 100 game ticks and runs {@link TrapLogic#check} from it.
 */
public class BalChatriBlock extends Block {
    public static final MapCodec<BalChatriBlock> CODEC = simpleCodec(BalChatriBlock::new);
    /**
     * NONE marks an unbaited trap and is the default state.
     */
    public static final EnumProperty<BaitType> BAIT = EnumProperty.create("bait", BaitType.class);

    /**
     * A box centred on the block, 12 pixels wide and 7 pixels tall.
     */
    private static final VoxelShape SHAPE = box(2, 0, 2, 14, 7, 14);

    public BalChatriBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BAIT, BaitType.NONE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BAIT);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Every trap is placed unbaited, whatever the placement context.
        return defaultBlockState();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Where a bird locks on: the top of the lure. */
    public static Vec3 snagPoint(BlockPos pos) {
        // Centred in x and z, with y at 7/16, the top of SHAPE; for example, pos (10, 64, -3)
        // gives (10.5, 64.4375, -2.5).
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.4375, pos.getZ() + 0.5);
    }

    public static boolean isBaited(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The block type is checked first because getValue(BAIT) throws on a state that lacks the
        // property.
        return state.getBlock() instanceof BalChatriBlock && state.getValue(BAIT) != BaitType.NONE;
    }

    public static void setBait(Level level, BlockPos pos, BaitType bait) {
        BlockState state = level.getBlockState(pos);
        // Does nothing for any other block at the position.
        if (!(state.getBlock() instanceof BalChatriBlock)) {
            return;
        }
        level.setBlock(pos, state.setValue(BAIT, bait), Block.UPDATE_ALL);
        // Clearing the bait does not cancel a pending tick; that tick sees NONE and ends the cycle
        // without rescheduling.
        if (bait != BaitType.NONE) {
            level.scheduleTick(pos, state.getBlock(), FalconryTuning.TRAP_CHECK_TICKS);
        }
    }

    /** Removes the bait from the trap. */
    public static void clearBait(Level level, BlockPos pos) {
        setBait(level, pos, BaitType.NONE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Covers a trap whose state is already baited when it is set into the world.
        if (state.getValue(BAIT) != BaitType.NONE) {
            level.scheduleTick(pos, this, FalconryTuning.TRAP_CHECK_TICKS);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Bait is released only on the server, and only when the trap is replaced by a different
        // block, not when its bait state merely changes.
        if (!newState.is(this) && state.getValue(BAIT) != BaitType.NONE && level instanceof ServerLevel sl) {
            TrapLogic.releaseBait(sl, pos, state.getValue(BAIT));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BaitType bait = state.getValue(BAIT);
        // A tick left over from before the bait was cleared stops here, and because nothing
        // reschedules it, the check cycle ends.
        if (bait == BaitType.NONE) {
            return;
        }
        TrapLogic.check(level, pos, bait, random);
        // Each check schedules the next one.
        level.scheduleTick(pos, this, FalconryTuning.TRAP_CHECK_TICKS);
    }
}
