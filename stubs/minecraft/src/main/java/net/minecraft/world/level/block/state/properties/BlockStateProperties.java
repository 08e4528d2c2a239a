// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared properties vanilla blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** The four horizontal directions a block can face. */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /** The axis a pillar such as a log runs along. */
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);

    private BlockStateProperties() {
    }
}
