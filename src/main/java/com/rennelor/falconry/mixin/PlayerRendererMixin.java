/*
 * After the player renderer draws a first-person hand, hands the same pose stack, buffers, light,
 * player and arm part to FirstPersonFalconer. The glove is then drawn in the arm's current
 * transform.
 */
package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.renderer.FirstPersonFalconer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the worn glove over the first-person arm (see {@link FirstPersonFalconer#renderGloveOnArm}),
 * only when the hand being rendered is the model's left arm.
 */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {

	/**
	 * TAIL, so the arm has already been posed and drawn before the glove goes on.
	 */
	@Inject(method = "renderHand", at = @At("TAIL"))
	private void falconry$renderGlove(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
			AbstractClientPlayer player, ModelPart arm, ModelPart armwear, CallbackInfo ci) {
		// Compares by reference with the model's own leftArm part; calls for any other arm part
		// draw no glove.
		if (arm == ((PlayerRenderer) (Object) this).getModel().leftArm) {
			FirstPersonFalconer.renderGloveOnArm(poseStack, buffer, packedLight, player, arm);
		}
	}
}
