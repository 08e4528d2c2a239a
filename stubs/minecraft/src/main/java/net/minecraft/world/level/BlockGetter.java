// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: read access to blocks, block entities, fluids and ray clips.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {

    BlockState getBlockState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Walks the segment block by block from its start and returns where it first enters a block's
     * shape (or a stopping fluid), or a miss at its end. A segment starting inside a box is not
     * stopped by that box.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        // How far along the segment (0..1) the next cell border on each axis lies, and the
        // distance between borders.
        double nextX = border(from.x, x, stepX, dx);
        double nextY = border(from.y, y, stepY, dy);
        double nextZ = border(from.z, z, stepZ, dz);
        double gapX = stepX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double gapY = stepY == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double gapZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        int cells = Math.abs(Mth.floor(to.x) - x) + Math.abs(Mth.floor(to.y) - y) + Math.abs(Mth.floor(to.z) - z);
        for (int i = 0; i <= cells; i++) {
            BlockHitResult hit = clipCell(this, context, new BlockPos(x, y, z), from, dx, dy, dz);
            if (hit != null) {
                return hit;
            }
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += gapX;
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += gapY;
            } else {
                z += stepZ;
                nextZ += gapZ;
            }
        }
        return BlockHitResult.miss(to, face(dx, dy, dz), BlockPos.containing(to));
    }

    private static double border(double start, int cell, int step, double delta) {
        if (step == 0) {
            return Double.POSITIVE_INFINITY;
        }
        return (step > 0 ? cell + 1 - start : start - cell) / Math.abs(delta);
    }

    /** The nearest entry into the cell's block shape or stopping fluid, or null. */
    @Nullable
    private static BlockHitResult clipCell(BlockGetter level, ClipContext context, BlockPos pos, Vec3 from,
            double dx, double dy, double dz) {
        double best = Double.POSITIVE_INFINITY;
        int bestAxis = 0;
        for (AABB box : context.getBlockShape(level.getBlockState(pos), level, pos).toAabbs()) {
            double[] entry = enter(from, dx, dy, dz, pos.getX() + box.minX, pos.getY() + box.minY,
                    pos.getZ() + box.minZ, pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ);
            if (entry != null && entry[0] < best) {
                best = entry[0];
                bestAxis = (int) entry[1];
            }
        }
        if (context.stopsAt(level.getFluidState(pos))) {
            double[] entry = enter(from, dx, dy, dz, pos.getX(), pos.getY(), pos.getZ(),
                    pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            if (entry != null && entry[0] < best) {
                best = entry[0];
                bestAxis = (int) entry[1];
            }
        }
        if (best == Double.POSITIVE_INFINITY) {
            return null;
        }
        Vec3 location = new Vec3(from.x + dx * best, from.y + dy * best, from.z + dz * best);
        Direction side = bestAxis == 0 ? face(dx, 0, 0) : bestAxis == 1 ? face(0, dy, 0) : face(0, 0, dz);
        return new BlockHitResult(location, side, pos, false);
    }

    /**
     * Where (0..1) the segment enters the box and on which axis (0 x, 1 y, 2 z), or null if it
     * misses the box, starts inside it or ends before reaching it.
     */
    @Nullable
    private static double[] enter(Vec3 from, double dx, double dy, double dz, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        double[] start = {from.x, from.y, from.z};
        double[] delta = {dx, dy, dz};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        int axis = 0;
        for (int i = 0; i < 3; i++) {
            if (delta[i] == 0) {
                if (start[i] < min[i] || start[i] > max[i]) {
                    return null;
                }
                continue;
            }
            double a = (min[i] - start[i]) / delta[i];
            double b = (max[i] - start[i]) / delta[i];
            double near = Math.min(a, b);
            double far = Math.max(a, b);
            if (near > enter) {
                enter = near;
                axis = i;
            }
            exit = Math.min(exit, far);
        }
        if (enter < 0 || enter > exit || enter > 1) {
            return null;
        }
        return new double[] {enter, axis};
    }

    /** The side of a block that a segment moving along (dx, dy, dz) meets first, by its largest part. */
    private static Direction face(double dx, double dy, double dz) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        double az = Math.abs(dz);
        if (ax >= ay && ax >= az) {
            return dx > 0 ? Direction.WEST : Direction.EAST;
        }
        if (ay >= az) {
            return dy > 0 ? Direction.DOWN : Direction.UP;
        }
        return dz > 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
