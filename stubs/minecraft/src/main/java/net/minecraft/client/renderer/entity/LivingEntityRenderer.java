// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: poses and draws a living entity's model and layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws a living entity: turns the pose stack to the body's yaw, flips it into model space,
 * poses the model for the frame, hands its vertices to the buffers and then runs each layer.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {

    /** Models are 24 pixels tall above their origin; this lifts them to stand on the entity's feet. */
    private static final float MODEL_OFFSET = -1.501F;

    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return this.layers.add(layer);
    }

    @Override
    public M getModel() {
        return this.model;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        this.model.young = entity.isBaby();
        float bodyRot = entity.yBodyRot;
        float netHeadYaw = Mth.wrapDegrees(entity.yHeadRot - bodyRot);
        float headPitch = entity.getXRot();
        float ageInTicks = entity.tickCount + partialTick;
        float entityScale = entity.getScale();

        poseStack.scale(entityScale, entityScale, entityScale);
        setupRotations(entity, poseStack, ageInTicks, bodyRot, partialTick, entityScale);
        // Model space has y pointing down and x mirrored.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, MODEL_OFFSET, 0.0F);

        float limbSwing = entity.walkAnimation.position();
        float limbSwingAmount = Math.min(1.0F, entity.walkAnimation.speed());
        this.model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            this.model.renderToBuffer(poseStack,
                    buffers.getBuffer(this.model.renderType(getTextureLocation(entity))),
                    packedLight, OverlayTexture.NO_OVERLAY);
        }
        for (RenderLayer<T, M> layer : this.layers) {
            layer.render(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                    ageInTicks, netHeadYaw, headPitch);
        }
        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    /** Turns the body to its yaw; a model faces south before this turn. */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float bodyRot,
                                  float partialTick, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
    }

    /** Size change applied in model space; none by default. */
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }
}
