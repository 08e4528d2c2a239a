package com.rennelor.falconry.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A roost that stands on the floor or, where it has a wall form, is mounted on the side of a
 * block.
 *
 * <p>Subclasses give the two shapes and their standing heights as authored for {@link #FACING}
 * north: the floor shape as placed by a player looking south, and the wall shape fixed to a wall
 * on its south side (reaching the block's {@code z = 16} face). Other facings turn both shapes
 * about the block's vertical axis. A wall-mounted roost drops off when its wall goes.</p>
 */
public abstract class MountableRoostBlock extends Block implements RoostBlock {

    /** Floor form: the way the roost is turned. Wall form: the side it faces, away from its wall. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /** Mounted on a wall rather than standing on the floor. */
    public static final BooleanProperty WALL = BooleanProperty.create("wall");

    /**
     * Turned shapes, built on first use. The subclass's kind is only set after this constructor
     * ran, so the shapes can't be built up front; the map may be read from several threads.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    protected MountableRoostBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WALL, false));
    }

    /** The standing shape, facing north. */
    protected abstract VoxelShape floorShape();

    /** The wall-mounted shape, facing north; null when the roost has no wall form. */
    protected abstract @Nullable VoxelShape wallShape();

    /** Top of the floor shape where a bird stands, in sixteenths of a block. */
    protected abstract double floorTop();

    /** Top of the wall shape where a bird stands, in sixteenths of a block. */
    protected abstract double wallTop();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WALL);
    }

    @Override
    public double roostHeight(BlockState state) {
        // The tops are in Block.box units: a top of 12 stands a bird 0.75 above the block's base.
        return (state.getValue(WALL) ? wallTop() : floorTop()) / 16.0;
    }

    /**
     * A click on the side of a block mounts the roost on that wall when it has a wall form and the
     * wall can hold it; anything else stands it on the floor, turned towards the player.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        if (wallShape() != null && face != Direction.UP && face != Direction.DOWN) {
            BlockState wall = defaultBlockState().setValue(WALL, true).setValue(FACING, face);
            if (wall.canSurvive(context.getLevel(), context.getClickedPos())) {
                return wall;
            }
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** A wall-mounted roost needs a sturdy wall behind it; a floor roost stands anywhere. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (!state.getValue(WALL)) {
            return true;
        }
        Direction facing = state.getValue(FACING);
        BlockPos wall = pos.relative(facing.getOpposite());
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change on the wall side can take the wall away, and the roost then turns to air.
        return state.getValue(WALL) && direction == state.getValue(FACING).getOpposite()
                && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.computeIfAbsent(state, this::turnedShape);
    }

    private VoxelShape turnedShape(BlockState state) {
        // A wall state only exists for roosts with a wall form, but an edited world could hold one
        // anyway; it falls back to the floor shape.
        VoxelShape authored = state.getValue(WALL) && wallShape() != null ? wallShape() : floorShape();
        return turn(authored, state.getValue(FACING));
    }

    /**
     * {@code shape}, authored facing north, turned to face {@code facing} about the block's
     * centre. Each box is turned on its own and the boxes are joined again.
     */
    static VoxelShape turn(VoxelShape shape, Direction facing) {
        if (facing == Direction.NORTH) {
            return shape;
        }
        VoxelShape turned = null;
        for (AABB box : shape.toAabbs()) {
            VoxelShape part = turn(box, facing);
            turned = turned == null ? part : Shapes.or(turned, part);
        }
        return turned == null ? shape : turned;
    }

    /**
     * One box turned from north to {@code facing}. The wall side (z = 1) goes where the wall is for
     * that facing: south keeps z = 0 ... 1 mirrored, east puts the wall at x = 0, west at x = 1.
     */
    private static VoxelShape turn(AABB box, Direction facing) {
        double minX, minZ, maxX, maxZ;
        switch (facing) {
            // A half turn: (x, z) becomes (1 - x, 1 - z).
            case SOUTH -> {
                minX = 1 - box.maxX; maxX = 1 - box.minX;
                minZ = 1 - box.maxZ; maxZ = 1 - box.minZ;
            }
            // (x, z) becomes (1 - z, x): the point (0.5, 1) on the north-facing wall side goes to
            // (0, 0.5).
            case EAST -> {
                minX = 1 - box.maxZ; maxX = 1 - box.minZ;
                minZ = box.minX; maxZ = box.maxX;
            }
            // (x, z) becomes (z, 1 - x): (0.5, 1) goes to (1, 0.5).
            case WEST -> {
                minX = box.minZ; maxX = box.maxZ;
                minZ = 1 - box.maxX; maxZ = 1 - box.minX;
            }
            default -> {
                minX = box.minX; maxX = box.maxX;
                minZ = box.minZ; maxZ = box.maxZ;
            }
        }
        return Block.box(minX * 16, box.minY * 16, minZ * 16, maxX * 16, box.maxY * 16, maxZ * 16);
    }
}
