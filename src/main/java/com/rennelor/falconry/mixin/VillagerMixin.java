package com.rennelor.falconry.mixin;

import com.rennelor.falconry.falconer.Perks;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** King's Falcon: a villager trades cheaper with a falconer whose glove bird carries the perk. */
@Mixin(Villager.class)
public abstract class VillagerMixin {

	/** At TAIL, so the cut is added on top of the prices just set for this customer. */
	@Inject(method = "updateSpecialPrices", at = @At("TAIL"))
	private void falconry$kingsFalconDiscount(Player player, CallbackInfo ci) {
		Perks.kingsFalconDiscount(player, ((Villager) (Object) this).getOffers());
	}
}
