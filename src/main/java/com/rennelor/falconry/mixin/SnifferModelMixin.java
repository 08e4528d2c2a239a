/*
 * Supplies the sniffer model's parts to the carcass-pose code: the chain of parts from the root to
 * body, and all six legs. Each list is looked up from the model root once, on first request, and
 * cached on the model instance. While a carcass pose is active, the legs are relaxed after every
 * sniffer animation setup.
 */
package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.renderer.CarcassPose;

import java.util.List;

import net.minecraft.client.model.SnifferModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carcass pose parts for the sniffer: the chain down to {@code body} and the six legs, which go limp after
 * the animation while a carcass pose is active.
 */
@Mixin(SnifferModel.class)
public abstract class SnifferModelMixin implements CarcassPose.Parts {

	@Final
	@Shadow
	private ModelPart root;

	@Unique
	private List<ModelPart> falconry$chain;
	@Unique
	private List<ModelPart> falconry$legParts;

	/**
	 * Built on first call only; the lookup then never runs again for this model instance.
	 */
	@Override
	public List<ModelPart> falconry$bodyChain() {
		if (this.falconry$chain == null) {
			this.falconry$chain = CarcassPose.chainTo(this.root, "body");
		}
		return this.falconry$chain;
	}

	/**
	 * Cached like the body chain, in front, mid, hind order with left before right in each pair.
	 */
	@Override
	public List<ModelPart> falconry$legs() {
		if (this.falconry$legParts == null) {
			this.falconry$legParts = CarcassPose.named(this.root,
					"left_front_leg", "right_front_leg", "left_mid_leg", "right_mid_leg",
					"left_hind_leg", "right_hind_leg");
		}
		return this.falconry$legParts;
	}

	/**
	 * The full descriptor selects the Sniffer-typed setupAnim; TAIL lets the relaxed legs override
	 * that frame's animation.
	 */
	@Inject(method = "setupAnim(Lnet/minecraft/world/entity/animal/sniffer/Sniffer;FFFFF)V", at = @At("TAIL"))
	private void falconry$limpLegs(CallbackInfo ci) {
		if (CarcassPose.active()) {
			CarcassPose.relaxLegs(this.falconry$legs());
		}
	}
}
