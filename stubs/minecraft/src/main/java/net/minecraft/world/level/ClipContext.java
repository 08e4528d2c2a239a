// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: a line segment to trace through blocks, and what stops it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /** {@code entity} is who is looking; block shapes here do not depend on it. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    /** The shape of the block that stops the segment. */
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return this.block.shape(state, level, pos);
    }

    /** Whether this fluid stops the segment. */
    public boolean stopsAt(FluidState fluid) {
        return this.fluid == Fluid.ANY && !fluid.isEmpty();
    }

    /** Which block shape stops the segment. */
    public enum Block {
        /** The collision shape, what entities bump into. */
        COLLIDER;

        VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) {
            return state.getCollisionShape(level, pos);
        }
    }

    /** Which fluids stop the segment: none, or any (as the full block they fill). */
    public enum Fluid {
        NONE,
        ANY
    }
}
