package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.renderer.FirstPersonFalconer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In first person, the off hand (the left, glove hand) is drawn raised with the glove bird on its
 * fist (see {@link FirstPersonFalconer#render}) in place of its usual drawing.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

	@Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
	private void falconry$renderGloveArm(AbstractClientPlayer player, float partialTicks, InteractionHand hand,
			ItemStack stack, float equippedProgress, PoseStack poseStack, MultiBufferSource buffers, int light,
			CallbackInfo ci) {
		if (hand == InteractionHand.OFF_HAND && FirstPersonFalconer.shouldRender(player)) {
			FirstPersonFalconer.render(poseStack, buffers, light, player, equippedProgress, partialTicks);
			ci.cancel();
		}
	}
}
