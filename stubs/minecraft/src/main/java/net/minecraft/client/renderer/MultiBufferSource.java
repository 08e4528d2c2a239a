// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out the vertex buffer for a render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
