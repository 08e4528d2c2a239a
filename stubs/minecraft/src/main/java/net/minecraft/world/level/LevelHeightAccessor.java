// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor: the vertical bounds of a world.
package net.minecraft.world.level;

public interface LevelHeightAccessor {

    /** The lowest y that can hold a block. */
    int getMinBuildHeight();

    /** One above the highest y that can hold a block. */
    int getMaxBuildHeight();
}
