package com.rennelor.falconry.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Natural decorative roosts in four shapes ({@link Kind}): a branch, a snag, a stump and a
 * boulder. {@code floorTop} and {@code wallTop} give the perch heights of the standing and the
 * wall-mounted form.
 */
public class DecorRoostBlock extends MountableRoostBlock {
    /**
     * Stores the kind by its serialized name alongside the block properties.
     */
    public static final MapCodec<DecorRoostBlock> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(Kind.CODEC.fieldOf("kind").forGetter(block -> block.kind),
                    propertiesCodec()).apply(instance, DecorRoostBlock::new));

    /** The four shapes; only the branch has a wall-mounted form. */
    public enum Kind implements StringRepresentable {
        /**
         * Boxes are in sixteenths of a block. Each floorTop equals the top of its standing shape
         * (limb 9, trunk 14, stump 10, boulder 9), so change both together.
         */
        BRANCH("branch", 9, Shapes.or(
                Block.box(6.5, 0.0, 6.5, 9.5, 6.0, 9.5),        // upright post
                Block.box(1.0, 6.0, 6.5, 15.0, 9.0, 9.5)),      // the limb itself, level like a perch
                9, Block.box(6.5, 6.0, 0.0, 9.5, 9.0, 16.0)),   // wall-mounted: limb running out from the wall
        SNAG("snag", 14, Shapes.or(
                Block.box(6.0, 0.0, 6.0, 10.0, 14.0, 10.0),     // trunk
                Block.box(10.0, 9.0, 7.0, 15.0, 11.0, 9.0),     // upper limb stub
                Block.box(2.0, 5.0, 7.0, 6.0, 7.0, 9.0)),       // lower limb stub on the other side
                0, null),
        STUMP("stump", 10, Block.box(2.0, 0.0, 2.0, 14.0, 10.0, 14.0), 0, null),
        BOULDER("boulder", 9,
                Shapes.or(
                Block.box(1.0, 0.0, 1.0, 15.0, 5.0, 15.0),      // base
                Block.box(2.0, 5.0, 2.0, 13.0, 8.0, 12.0),      // off-center middle layer
                Block.box(4.0, 8.0, 4.0, 11.0, 9.0, 10.0)),
                0, null);

        /**
         * Reads and writes the names given above, so renaming one changes the stored form.
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;
        private final double floorTop;
        private final VoxelShape floorShape;
        private final double wallTop;
        private final @Nullable VoxelShape wallShape;

        Kind(String name, double floorTop, VoxelShape floorShape, double wallTop,
             @Nullable VoxelShape wallShape) {
            this.name = name;
            this.floorTop = floorTop;
            this.floorShape = floorShape;
            this.wallTop = wallTop;
            this.wallShape = wallShape;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    private final Kind kind;

    public DecorRoostBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public boolean isRock() {
        return kind == Kind.BOULDER;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape floorShape() {
        return kind.floorShape;
    }

    @Override
    protected @Nullable VoxelShape wallShape() {
        return kind.wallShape;
    }

    @Override
    protected double floorTop() {
        return kind.floorTop;
    }

    @Override
    protected double wallTop() {
        return kind.wallTop;
    }

    /** Sets the bird on the player's glove down onto this roost. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Reached only when the player uses the block without an item; the bird is set down at
        // this state's roost height.
        return PerchBlock.setDownGloveBird(level, pos, player, roostHeight(state));
    }

}
