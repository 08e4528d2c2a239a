// Stand-in for Minecraft's net.minecraft.world.phys.shapes.BooleanOp: how two shapes combine, point by point.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    /** In the first shape and not in the second: cuts the second out of the first. */
    BooleanOp ONLY_FIRST = (first, second) -> first && !second;

    /** Whether a point is in the result, given whether it is in the first and in the second shape. */
    boolean apply(boolean first, boolean second);
}
