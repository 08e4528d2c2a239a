// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer: draws one kind of block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a block entity in block space: the pose stack's origin is the block's lowest corner. */
public interface BlockEntityRenderer<T extends BlockEntity> {

    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                int packedLight, int packedOverlay);

    /** Whether to keep drawing when the block itself is out of view; off by default. */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }
}
