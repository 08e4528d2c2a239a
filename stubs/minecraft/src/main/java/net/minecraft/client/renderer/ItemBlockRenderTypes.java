// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes: which render layer each block is drawn in.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPES = new HashMap<>();

    private ItemBlockRenderTypes() {
    }

    public static void setRenderLayer(Block block, RenderType type) {
        TYPES.put(block, type);
    }

    /** The layer the block state is drawn in: the one set for its block, solid otherwise. */
    public static RenderType getChunkRenderType(BlockState state) {
        return TYPES.getOrDefault(state.getBlock(), RenderType.solid());
    }
}
