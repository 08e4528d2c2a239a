/*
 * Draws the mouse entity with its baked model and one fixed texture, shrinking the whole model in
 * the scale hook that MobRenderer applies before drawing.
 */
package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.model.MouseModel;
import com.rennelor.falconry.entity.MouseEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the mouse, smaller still as a baby.
 */
public class MouseRenderer extends MobRenderer<MouseEntity, MouseModel> {

    private static final ResourceLocation TEXTURE = Falconry.id("textures/entity/mouse.png");

    public MouseRenderer(EntityRendererProvider.Context context) {
        // The 0.08 passed to the parent is the shadow radius in blocks.
        super(context, new MouseModel(context.bakeLayer(ModModelLayers.MOUSE)), 0.08F);
    }

    @Override
    protected void scale(MouseEntity mouse, PoseStack poseStack, float partialTick) {
        // Small beside a player; babies smaller still.
        float scale = mouse.isBaby() ? 0.21F : 0.35F;
        // The scale is uniform, so proportions hold: an adult is drawn at 0.35 of model size and a
        // baby at 0.21, which is 60% of the adult.
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public ResourceLocation getTextureLocation(MouseEntity mouse) {
        return TEXTURE;
    }
}
