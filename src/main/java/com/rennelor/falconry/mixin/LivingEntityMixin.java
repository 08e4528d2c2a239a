package com.rennelor.falconry.mixin;

import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.falconer.Perks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Pack hunts: mobs carrying the Falconry pack tag roll their normal loot twice. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

	/**
	 * Static and shared by every entity. It is true only during the nested roll below.
	 */
	@Unique
	private static boolean falconry$doubling;

	@Shadow
	protected abstract void dropFromLootTable(DamageSource source, boolean hitByPlayer);

	@Inject(method = "dropFromLootTable", at = @At("TAIL"))
	private void falconry$packHuntDropsDouble(DamageSource source, boolean hitByPlayer, CallbackInfo ci) {
		LivingEntity self = (LivingEntity) (Object) this;
		// Mobs without the pack tag stop here. So does the nested second roll.
		if (falconry$doubling || !self.getTags().contains(Perks.PACK_TAG)) {
			return;
		}
		// The flag keeps the second roll from triggering yet another one.
		falconry$doubling = true;
		// The finally block resets the flag even if the second roll throws. Otherwise every later
		// pack kill would skip its extra roll.
		try {
			this.dropFromLootTable(source, hitByPlayer);
		} finally {
			falconry$doubling = false;
		}
	}

	/** Leaves a carcass block where the mob died (server side only). */
	@Inject(method = "die", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/entity/LivingEntity;setPose(Lnet/minecraft/world/entity/Pose;)V"))
	private void falconry$leaveCarcass(DamageSource source, CallbackInfo ci) {
		LivingEntity self = (LivingEntity) (Object) this;
		// Runs where die() sets the pose. Client-side deaths place nothing.
		if (self.level() instanceof ServerLevel level) {
			CarcassBlock.leaveCarcass(level, self, source);
		}
	}
}
