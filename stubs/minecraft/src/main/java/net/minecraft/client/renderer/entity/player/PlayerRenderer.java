// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer: draws players, and their arms in first person.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** One renderer per arm shape: wide or slim, drawn with the player's own skin texture. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** The stand-in player model has no outer skin layer, so an arm's sleeve is an empty part. */
    private static final ModelPart NO_SLEEVE = new ModelPart(List.of(), Map.of());

    /** The player mesh is baked straight from its definition, on the 64x64 skin layout. */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(LayerDefinition.create(
                PlayerModel.createMesh(CubeDeformation.NONE, slim), 64, 64).bakeRoot(), slim), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    /** The first-person right arm, drawn where the pose stack stands. */
    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                                AbstractClientPlayer player) {
        renderHand(poseStack, buffers, packedLight, player, this.model.rightArm, NO_SLEEVE);
    }

    /** The first-person left arm, drawn where the pose stack stands. */
    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                               AbstractClientPlayer player) {
        renderHand(poseStack, buffers, packedLight, player, this.model.leftArm, NO_SLEEVE);
    }

    /** Poses the model at rest, then draws the arm and the sleeve over it, both held straight down. */
    private void renderHand(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                            AbstractClientPlayer player, ModelPart arm, ModelPart armwear) {
        this.model.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        ResourceLocation skin = getTextureLocation(player);
        arm.xRot = 0.0F;
        arm.render(poseStack, buffers.getBuffer(RenderType.entitySolid(skin)), packedLight, OverlayTexture.NO_OVERLAY);
        armwear.xRot = 0.0F;
        armwear.render(poseStack, buffers.getBuffer(RenderType.entityTranslucent(skin)), packedLight,
                OverlayTexture.NO_OVERLAY);
    }
}
