// Stand-in for Minecraft's net.minecraft.world.level.block.RenderShape: how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    /** Drawn from its block model. */
    MODEL,
    /** Drawn by its block entity's renderer only. */
    ENTITYBLOCK_ANIMATED
}
