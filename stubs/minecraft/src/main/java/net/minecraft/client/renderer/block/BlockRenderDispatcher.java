// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: draws a block state on its own.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws single block states outside the world. Block models are not loaded here, so a state
 * drawn from a model gives the six faces of the full unit cube.
 */
public class BlockRenderDispatcher {
    /** A face's corners as (u, v) across its two in-plane axes, in drawing order. */
    private static final float[][] CORNERS = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    /** Hands the block's faces to the buffers in the pose's space; air and states not drawn from a model give nothing. */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers,
                                  int packedLight, int packedOverlay) {
        if (state.isAir() || state.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        VertexConsumer consumer = buffers.getBuffer(RenderType.cutout());
        PoseStack.Pose pose = poseStack.last();
        for (Direction face : Direction.values()) {
            int axis = face.getAxis().ordinal();
            int u = (axis + 1) % 3;
            int v = (axis + 2) % 3;
            float plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0F : 0.0F;
            for (float[] corner : CORNERS) {
                float[] p = new float[3];
                p[axis] = plane;
                p[u] = corner[0];
                p[v] = corner[1];
                consumer.addVertex(pose, p[0], p[1], p[2])
                        .setColor(-1)
                        .setUv(corner[0], corner[1])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }
}
