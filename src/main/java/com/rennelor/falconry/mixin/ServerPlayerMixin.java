package com.rennelor.falconry.mixin;

import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A respawned player is a new object: the falconer's state is handed on from the old one. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

	/**
	 * The bar and the species records always come along. The gear and the glove bird come along
	 * only where death left them on the old player (keepInventory), or on keepEverything.
	 */
	@Inject(method = "restoreFrom", at = @At("TAIL"))
	private void falconry$restoreFrom(ServerPlayer that, boolean keepEverything, CallbackInfo ci) {
		FalconerAccess from = Falconer.of(that);
		FalconerAccess to = Falconer.of((ServerPlayer) (Object) this);
		to.falconry$getBirdBar().addAll(from.falconry$getBirdBar());
		to.falconry$setSelectedBird(from.falconry$getSelectedBird());
		to.falconry$getSeenSpecies().addAll(from.falconry$getSeenSpecies());
		to.falconry$getCaughtSpecies().addAll(from.falconry$getCaughtSpecies());
		if (keepEverything || that.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
			to.falconry$setGlove(from.falconry$getGlove());
			to.falconry$setVest(from.falconry$getVest());
			to.falconry$setGloveBird(from.falconry$getGloveBird());
		}
	}
}
