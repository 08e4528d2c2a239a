/*
 * The entity supplies the pose data: blendFrom and blendTo name two holds, and blend(partialTick)
 * gives the progress between them. That progress is eased and then drives both a translation and a
 * rotation, applied after the standard body rotations. The shared prey renderer receives a base
 * scale of 0.5 and a shadow of 0.45.
 */
package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.model.SlothModel;
import com.rennelor.falconry.entity.prey.SlothEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/// The sloth: the shared prey renderer with sex-based textures (sloth_male/sloth_female),
/// plus a smoothed blend between its ground, climbing and hanging poses. The shadow is only
/// drawn on the ground.
public class SlothRenderer extends PreyRenderer<SlothEntity, SlothModel> {
    public SlothRenderer(EntityRendererProvider.Context context) {
        super(context, new SlothModel(context.bakeLayer(ModModelLayers.SLOTH)), 0.5F, 0.45F,
            sloth -> sloth.isMale() ? "sloth_male" : "sloth_female");
    }

    @Override
    protected void setupRotations(SlothEntity sloth, PoseStack pose, float ageInTicks, float bodyRot,
                                  float partialTick, float scale) {
        super.setupRotations(sloth, pose, ageInTicks, bodyRot, partialTick, scale);
        // With smoothstep, 0 and 1 stay fixed, so each hold is reached exactly, while 0.25 eases
        // to 0.15625.
        float mix = sloth.blend(partialTick);
        // smoothstep easing between the two holds
        mix = mix * mix * (3.0F - 2.0F * mix);
        // Each endpoint builds a fresh vector or quaternion, so lerp and slerp can overwrite the
        // first one in place.
        Vector3f offset = offset(sloth, sloth.blendFrom()).lerp(offset(sloth, sloth.blendTo()), mix);
        Quaternionf turn = turn(sloth.blendFrom()).slerp(turn(sloth.blendTo()), mix);
        pose.translate(offset.x, offset.y, offset.z);
        pose.mulPose(turn);
    }

    private static Vector3f offset(SlothEntity sloth, SlothEntity.Hold hold) {
        return switch (hold) {
            // The translation runs before the 180° Z turn. Lifting by the full box height
            // therefore keeps the flipped body inside its box, hanging down from the top.
            case HANGING -> new Vector3f(0.0F, sloth.getBbHeight(), 0.0F);
            case CLIMBING -> new Vector3f(0.0F, 0.45F, -0.28F);
            case GROUND -> new Vector3f();
        };
    }

    private static Quaternionf turn(SlothEntity.Hold hold) {
        return switch (hold) {
            case HANGING -> new Quaternionf().rotationZ((float) Math.PI);
            case CLIMBING -> new Quaternionf().rotationX((float) Math.PI * 0.5F);
            case GROUND -> new Quaternionf();
        };
    }

    @Override
    protected float getShadowRadius(SlothEntity sloth) {
        // Off the ground the shadow is zero. Mid-blend, hold() alone decides.
        return sloth.hold() == SlothEntity.Hold.GROUND ? super.getShadowRadius(sloth) : 0.0F;
    }
}
