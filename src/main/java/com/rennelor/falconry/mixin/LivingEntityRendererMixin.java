package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.renderer.CarcassPose;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the carcass wound over the body, in the model's space, right after the model itself. */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

	@Shadow
	protected EntityModel<?> model;

	/**
	 * drawWound does nothing unless a carcass pose is active, so every other entity is drawn as
	 * before.
	 */
	@Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V",
					shift = At.Shift.AFTER))
	private void falconry$drawWound(LivingEntity entity, float yaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int packedLight, CallbackInfo ci) {
		CarcassPose.drawWound(this.model, poseStack, buffers, packedLight);
	}
}
