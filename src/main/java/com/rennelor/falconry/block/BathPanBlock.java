package com.rennelor.falconry.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A shallow copper pan of water for birds to bathe in. Filled with a water bucket, it draws
 * tame and wild birds nearby, who stand in it and splash; a finished bath preens them.
 */
public class BathPanBlock extends Block {

    /**
     * The codec carries only the block properties; whether the pan holds water lives in the
     * block state.
     */
    public static final MapCodec<BathPanBlock> CODEC = simpleCodec(BathPanBlock::new);

    /** Whether the pan holds water. */
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    /**
     * A 14x5x14 pan with a 12-wide basin cut from y 3 up: a bathing bird stands on the basin floor,
     * 3/16 above the block's base.
     */
    private static final VoxelShape SHAPE = Shapes.join(Block.box(1, 0, 1, 15, 5, 15),
            Block.box(2, 3, 2, 14, 5, 14), BooleanOp.ONLY_FIRST);

    public BathPanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new pan is dry.
        registerDefaultState(stateDefinition.any().setValue(FILLED, false));
    }

    /** Whether the block at {@code pos} is a bath pan with water in it. */
    public static boolean isFilled(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The block check comes first because FILLED exists only on this block's states.
        return state.getBlock() instanceof BathPanBlock && state.getValue(FILLED);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILLED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Dry pan + water bucket -> fill it
        if (!state.getValue(FILLED) && stack.is(Items.WATER_BUCKET)) {
            if (!level.isClientSide) {
                // Swaps the water bucket for an empty one. In creative the held stack is kept.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
                        new ItemStack(Items.BUCKET)));
                level.setBlockAndUpdate(pos, state.setValue(FILLED, true));
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
