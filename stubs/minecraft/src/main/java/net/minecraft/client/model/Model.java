// Stand-in for Minecraft's net.minecraft.client.model.Model: something drawable into a vertex consumer, knowing which render type suits a texture.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
    protected final Function<ResourceLocation, RenderType> renderType;

    protected Model(Function<ResourceLocation, RenderType> renderType) {
        this.renderType = renderType;
    }

    public final RenderType renderType(ResourceLocation texture) {
        return renderType.apply(texture);
    }

    /** Draws the model; color is 0xAARRGGBB, -1 for untinted. */
    public abstract void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color);

    public final void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        renderToBuffer(poseStack, consumer, light, overlay, -1);
    }
}
