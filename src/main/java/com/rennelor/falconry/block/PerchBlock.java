package com.rennelor.falconry.block;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.Falconer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A perch a bird can stand on, placed on the floor or on a wall.
 *
 * <p>Using it with an empty hand while a bird is on the glove sets that bird down on top of the
 * perch. Each {@link Kind} only differs in its shapes and standing heights.</p>
 */
public class PerchBlock extends MountableRoostBlock {

    /**
     * The kind is saved under "kind" by its serialized name, next to the usual block properties,
     * and both are fed back into the constructor.
     */
    public static final MapCodec<PerchBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Kind.CODEC.fieldOf("kind").forGetter(block -> block.kind),
            propertiesCodec()
    ).apply(instance, PerchBlock::new));

    /** The shape of one perch block. */
    public enum Kind implements StringRepresentable {
        /** A block perch. */
        BLOCK("block", 12.0,
                Shapes.or(Block.box(6, 0, 6, 10, 10, 10), Block.box(3.5, 10, 3.5, 12.5, 12, 12.5)),
                10.0,
                Shapes.or(Block.box(7, 6, 8, 9, 8, 16), Block.box(4, 8, 4, 12, 10, 12))),
        /** A bow perch: two legs joined by a crossbar. */
        BOW("bow", 10.0,
                Shapes.or(Block.box(1, 0, 6.5, 3, 8, 9.5), Block.box(13, 0, 6.5, 15, 8, 9.5),
                        Block.box(2, 7, 6.5, 14, 10, 9.5)),
                10.0,
                Shapes.or(Block.box(2.5, 7, 9.5, 4, 8, 16), Block.box(12, 7, 9.5, 13.5, 8, 16),
                        Block.box(2, 7, 6.5, 14, 10, 9.5))),
        /** A shelf perch: the highest of the floor perches. */
        SHELF("shelf", 14.0,
                Shapes.or(Block.box(6, 0, 6, 10, 12, 10), Block.box(2, 12, 2, 14, 14, 14)),
                10.0,
                Shapes.or(Block.box(2, 8, 2, 14, 10, 16), Block.box(7, 4, 12, 9, 8, 16)));

        /**
         * Decodes by getSerializedName, so renaming one of the name strings changes what saved
         * data must contain.
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;
        /**
         * Both tops are in the 1/16 units of Block.box and equal the highest y of the matching
         * shape. For example, BOW's crossbar reaches 10 and SHELF's floor top reaches 14.
         */
        private final double floorTop;
        private final VoxelShape floorShape;
        private final double wallTop;
        private final VoxelShape wallShape;

        Kind(String name, double floorTop, VoxelShape floorShape, double wallTop,
                VoxelShape wallShape) {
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

    public PerchBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override protected VoxelShape floorShape() { return kind.floorShape; }

    /**
     * Every Kind supplies a wall shape, so this never returns null here.
     */
    @Override protected @Nullable VoxelShape wallShape() { return kind.wallShape; }

    @Override protected double floorTop() { return kind.floorTop; }

    @Override protected double wallTop() { return kind.wallTop; }

    // ------------------------------------------------------------------------ glove set-down

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The standing height comes from the block state, so floor and wall placements can set the
        // bird at different heights.
        return setDownGloveBird(level, pos, player, roostHeight(state));
    }

    /**
     * Set the bird worn on {@code player}'s glove down onto a perch at {@code pos}
     * (passes when the player isn't wearing one).
     */
    static InteractionResult setDownGloveBird(Level level, BlockPos pos, Player player,
            double height) {
        // Centres the bird on the block and raises it by height blocks. For example, pos (10, 64,
        // -3) with height 0.75 gives (10.5, 64.75, -2.5).
        return setDownGloveBird(level, pos, player,
                new Vec3(pos.getX() + 0.5, pos.getY() + height, pos.getZ() + 0.5));
    }

    static InteractionResult setDownGloveBird(Level level, BlockPos pos, Player player, Vec3 spot) {
        // With no bird on the glove, PASS lets the use fall through to other handling on both
        // sides.
        if (!Falconer.hasGloveBird(player)) return InteractionResult.PASS;
        // Only the server moves the bird. The client just reports success so the hand swings.
        if (player instanceof ServerPlayer serverPlayer) {
            RaptorEntity bird = Falconer.takeFromGlove(serverPlayer);
            // If takeFromGlove yields null, nothing moves, but the use still counts as handled.
            if (bird != null) {
                // A yaw of the player's plus 180 turns the bird to face the player, level with
                // pitch 0.
                bird.moveTo(spot.x, spot.y, spot.z, player.getYRot() + 180.0F, 0);
                // The bird is tied to the block position, not to the exact standing spot.
                bird.setStay(pos);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
