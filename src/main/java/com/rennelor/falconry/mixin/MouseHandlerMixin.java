package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.client.FalconryClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** While the glove key is held, the mouse wheel moves the bird bar selection instead of the hotbar. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

	@Final
	@Shadow
	private Minecraft minecraft;

	/**
	 * At HEAD, so the raw wheel delta reaches the bar (which keeps the fractions itself) and the
	 * cancel keeps the hotbar where it is.
	 */
	@Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
	private void falconry$scrollBirdBar(long window, double xOffset, double yOffset, CallbackInfo ci) {
		if (FalconryClient.barScrollActive(this.minecraft)) {
			BirdBarClient.scroll(yOffset);
			ci.cancel();
		}
	}
}
