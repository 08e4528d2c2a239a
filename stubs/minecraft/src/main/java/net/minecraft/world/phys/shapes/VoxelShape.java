// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block's shape as a list of boxes in block units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return this.boxes.isEmpty();
    }

    /** The boxes making up the shape; they may touch but do not overlap after a join. */
    public List<AABB> toAabbs() {
        return this.boxes;
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
