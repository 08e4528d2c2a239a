/*
 * Supplies the camel model's parts to the carcass-pose code: the chain of parts from the root to
 * body, and the four legs. Both lists are looked up from the model root on first request and
 * cached on the model instance. After every camel animation setup, the legs are relaxed while a
 * carcass pose is active.
 */
package com.rennelor.falconry.mixin;

import com.rennelor.falconry.client.renderer.CarcassPose;

import java.util.List;

import net.minecraft.client.model.CamelModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carcass pose parts for the camel: the chain down to {@code body} and the four legs, which go limp after
 * the animation while a carcass pose is active.
 */
@Mixin(CamelModel.class)
public abstract class CamelModelMixin implements CarcassPose.Parts {

	@Final
	@Shadow
	private ModelPart root;

	@Unique
	private List<ModelPart> falconry$chain;
	@Unique
	private List<ModelPart> falconry$legParts;

	/**
	 * Built on first call only; later calls return the same cached list, so the lookup runs once
	 * per model instance.
	 */
	@Override
	public List<ModelPart> falconry$bodyChain() {
		if (this.falconry$chain == null) {
			this.falconry$chain = CarcassPose.chainTo(this.root, "body");
		}
		return this.falconry$chain;
	}

	/**
	 * Cached like the body chain, keeping the front-left, front-right, hind-left, hind-right order
	 * given here.
	 */
	@Override
	public List<ModelPart> falconry$legs() {
		if (this.falconry$legParts == null) {
			this.falconry$legParts = CarcassPose.named(this.root,
					"left_front_leg", "right_front_leg", "left_hind_leg", "right_hind_leg");
		}
		return this.falconry$legParts;
	}

	/**
	 * Runs at TAIL so the relaxed legs overwrite whatever this frame's camel animation set on
	 * them.
	 */
	@Inject(method = "setupAnim(Lnet/minecraft/world/entity/animal/camel/Camel;FFFFF)V", at = @At("TAIL"))
	private void falconry$limpLegs(CallbackInfo ci) {
		if (CarcassPose.active()) {
			CarcassPose.relaxLegs(this.falconry$legs());
		}
	}
}
