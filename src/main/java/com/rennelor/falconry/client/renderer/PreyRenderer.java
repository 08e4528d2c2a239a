/*
 * A subclass passes a function from entity to texture name. Each frame that name is resolved
 * through one static cache, shared by every instance, into a location under textures/entity/prey.
 * The constructor's shadow value sets the starting shadow radius and is also the base that scale()
 * works from.
 */
package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.Falconry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/// Shared prey renderer: picks a texture per entity and scales the model and its shadow,
/// shrinking both for babies.
public class PreyRenderer<T extends Mob, M extends EntityModel<T>> extends MobRenderer<T, M> {
    /**
     * Keyed by bare texture name. Each distinct name is built once and reused, so "sloth_male"
     * always yields the same textures/entity/prey/sloth_male.png location.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    private final float scale;
    private final float shadow;
    private final Function<T, String> texture;

    public PreyRenderer(EntityRendererProvider.Context context, M model, float scale, float shadow,
                       Function<T, String> texture) {
        super(context, model, shadow);
        this.scale = scale;
        this.shadow = shadow;
        this.texture = texture;
    }

    public static ResourceLocation texture(String name) {
        return TEXTURES.computeIfAbsent(name, n -> Falconry.id("textures/entity/prey/" + n + ".png"));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture(texture.apply(entity));
    }

    @Override
    protected void scale(T livingEntity, PoseStack poseStack, float partialTickTime) {
        float modelScale = scale * (livingEntity.isBaby() ? 0.6F : 1.0F);
        poseStack.scale(modelScale, modelScale, modelScale);
        // The radius is recomputed from the stored base rather than multiplied in place, so it
        // cannot shrink frame after frame. A baby with base 0.45 gets 0.27.
        this.shadowRadius = shadow * (livingEntity.isBaby() ? 0.6F : 1.0F);
    }
}
