package com.rennelor.falconry.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A nest hollowed into a log of one wood: a {@link NestBlock} of {@link NestBlock.Kind#TREE_HOLLOW}
 * whose opening faces one horizontal side ({@link #FACING}). World generation cuts one into a
 * trunk facing an open side; a placed one opens towards the player.
 */
public class TreeHollowBlock extends NestBlock {

    /**
     * The wood is saved by name next to the block properties, and both go back into the
     * constructor.
     */
    public static final MapCodec<TreeHollowBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.STRING.fieldOf("wood").forGetter(TreeHollowBlock::wood), propertiesCodec())
            .apply(instance, TreeHollowBlock::new));

    /** The side the opening faces. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    private final String wood;

    public TreeHollowBlock(String wood, BlockBehaviour.Properties properties) {
        super(Kind.TREE_HOLLOW, properties);
        this.wood = wood;
        // NestBlock has already set the nest values; this adds the facing to them.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    /** The wood the hollow is cut from, for example "oak". */
    public String wood() {
        return this.wood;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opening faces back at the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
