/*
 * Exposes the living-entity renderer's scale method, so other code can apply an entity's
 * pose-stack scaling for a partial tick.
 */
package com.rennelor.falconry.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {

	@Invoker("scale")
	void falconry$scale(LivingEntity entity, PoseStack poseStack, float partialTick);
}
