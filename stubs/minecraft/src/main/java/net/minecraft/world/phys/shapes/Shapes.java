// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: makes and combines block shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** The full block. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** One box, in block units; a box with no volume gives the empty shape. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) {
            return EMPTY;
        }
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /** Everything in any of the shapes (the boxes side by side; they may overlap). */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return new VoxelShape(boxes);
    }

    /**
     * Combines the shapes point by point with the op. Space is cut into cells along every box
     * edge of either shape; each cell is kept when the op says so, and kept cells that follow
     * each other along x are merged.
     */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        TreeSet<Double> xs = new TreeSet<>();
        TreeSet<Double> ys = new TreeSet<>();
        TreeSet<Double> zs = new TreeSet<>();
        for (VoxelShape shape : List.of(first, second)) {
            for (AABB box : shape.toAabbs()) {
                xs.add(box.minX);
                xs.add(box.maxX);
                ys.add(box.minY);
                ys.add(box.maxY);
                zs.add(box.minZ);
                zs.add(box.maxZ);
            }
        }
        Double[] x = xs.toArray(new Double[0]);
        Double[] y = ys.toArray(new Double[0]);
        Double[] z = zs.toArray(new Double[0]);
        List<AABB> result = new ArrayList<>();
        for (int k = 0; k + 1 < z.length; k++) {
            for (int j = 0; j + 1 < y.length; j++) {
                int runStart = -1;
                for (int i = 0; i + 1 < x.length; i++) {
                    double cx = (x[i] + x[i + 1]) / 2;
                    double cy = (y[j] + y[j + 1]) / 2;
                    double cz = (z[k] + z[k + 1]) / 2;
                    boolean keep = op.apply(contains(first, cx, cy, cz), contains(second, cx, cy, cz));
                    if (keep && runStart < 0) {
                        runStart = i;
                    }
                    if (!keep && runStart >= 0) {
                        result.add(new AABB(x[runStart], y[j], z[k], x[i], y[j + 1], z[k + 1]));
                        runStart = -1;
                    }
                }
                if (runStart >= 0) {
                    result.add(new AABB(x[runStart], y[j], z[k], x[x.length - 1], y[j + 1], z[k + 1]));
                }
            }
        }
        return new VoxelShape(result);
    }

    private static boolean contains(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.toAabbs()) {
            if (x > box.minX && x < box.maxX && y > box.minY && y < box.maxY && z > box.minZ && z < box.maxZ) {
                return true;
            }
        }
        return false;
    }
}
