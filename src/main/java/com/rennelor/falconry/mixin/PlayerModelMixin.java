package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.renderer.FirstPersonFalconer;
import com.rennelor.falconry.falconer.Falconer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A player carrying a glove bird holds the glove arm out with the fist forward. */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

	/**
	 * At TAIL, so the held pose replaces the walk swing just set. The first-person hand is skipped:
	 * FirstPersonFalconer places that arm itself.
	 */
	@Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
	private void falconry$poseGloveArm(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch, CallbackInfo ci) {
		if (entity instanceof Player player && Falconer.hasGloveBird(player) && !FirstPersonFalconer.isRendering()) {
			FalconerGearLayer.poseGloveArm(((PlayerModel<?>) (Object) this).leftArm, ageInTicks, limbSwingAmount);
		}
	}
}
