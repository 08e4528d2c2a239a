package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.model.FalconerGearModel;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.model.RaptorModel;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.RaptorSpecies;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

import org.joml.Quaternionf;

/**
 * The falconer vest and glove, drawn on the player model. The vest sits on the
 * body, in its over-armor form when a chestplate is worn; the glove sits on the
 * left arm, with the glove bird perched on it when one is carried.
 */
public class FalconerGearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ResourceLocation TEXTURE =
        Falconry.id("textures/entity/falconer_gear.png");

    /** The vest color when it is undyed. */
    public static final int DEFAULT_VEST_COLOR = 0x8A5A34;

    private final FalconerGearModel gear;

    // One baked raptor model per family, for the glove bird.
    private final Map<Family, RaptorModel> birds = new EnumMap<>(Family.class);

    public FalconerGearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                             EntityModelSet models) {
        super(parent);
        // One model is baked per family here, so birds.get() has an entry for every Family.
        this.gear = new FalconerGearModel(models.bakeLayer(ModModelLayers.FALCONER_GEAR));
        for (Family family : Family.values()) {
            this.birds.put(family, new RaptorModel(
                models.bakeLayer(ModModelLayers.RAPTOR.get(family)), family));
        }
    }

    /**
     * Half-width of the glove, in player pixels: the arm's half-width plus 0.35.
     */
    public static float gloveHalfWidth(boolean slim) {
        // A slim arm gives 1.85 and a wide arm gives 2.35.
        return (slim ? 1.5F : 2.0F) + 0.35F;
    }

    /**
     * Sets the arm to hold the fist straight out, the way a falconer's glove hand is held.
     */
    public static void poseGloveArm(ModelPart arm, float ageInTicks, float limbSwingAmount) {
        // A slow idle bob, plus a small swing while walking.
        arm.xRot = -1.3F + Mth.cos(ageInTicks * 0.08F) * 0.02F
            + Mth.cos(ageInTicks * 0.6F) * 0.04F * limbSwingAmount;
        // Only xRot animates. Yaw and roll stay fixed, and renderGloveBird undoes all three.
        arm.yRot = 0.15F;
        arm.zRot = -0.05F;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible players get neither vest nor glove.
        if (player.isInvisible()) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        ItemStack vest = Falconer.vest(player);

        if (Falconer.hasVest(player)) {
            poseStack.pushPose();
            // Follow the body's pivot and rotation, so the vest moves with the back.
            model.body.translateAndRotate(poseStack);
            // With a chestplate on, draw the vest form that sits over the armor.
            boolean armored = !player.getItemBySlot(EquipmentSlot.CHEST).isEmpty();
            // Forces alpha to 0xFF so the tint is opaque. The undyed vest becomes 0xFF8A5A34.
            int tint = 0xFF000000 | DyedItemColor.getOrDefault(vest, DEFAULT_VEST_COLOR);
            (armored ? gear.vestOverArmor : gear.vest).render(poseStack,
                buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                packedLight, OverlayTexture.NO_OVERLAY, tint);
            poseStack.popPose();
        }

        // Without a glove, no bird is drawn either, because the bird is only rendered on the
        // glove.
        if (!Falconer.hasGlove(player)) return;
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        poseStack.pushPose();
        // The glove and the bird share this arm space until the pop below.
        model.leftArm.translateAndRotate(poseStack);
        (slim ? gear.gloveSlim : gear.gloveWide).render(poseStack,
            buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
            packedLight, OverlayTexture.NO_OVERLAY);

        // The glove bird, drawn in the arm's space.
        RaptorSpecies species = Falconer.gloveBirdSpecies(player);
        // A null species means no bird is carried, so only the glove is drawn.
        if (species != null) {
            renderGloveBird(poseStack, buffers, packedLight, player, species,
                model.leftArm, slim, ageInTicks);
        }
        poseStack.popPose();
    }

    /** How far down the arm the fist ends, in pixels. */
    private static final float FIST_END = 10.35F;

    private void renderGloveBird(PoseStack poseStack, MultiBufferSource buffers, int light,
                                 AbstractClientPlayer player, RaptorSpecies species,
                                 ModelPart arm, boolean slim, float ageInTicks) {
        CompoundTag tag = Falconer.of(player).falconry$getGloveBird();
        RaptorModel bird = birds.get(species.family());

        // Species size, sex and the bird's own size, a bit smaller on the glove.
        float s = species.modelScale() * species.sizeFor(tag.getBoolean("Female"))
            * RaptorRenderer.size(tag) * 0.8F;
        // Feet on the fist: the fist end, less the toes' forward reach along the
        // arm's pitch.
        float footHalf = bird.toeBallForward() * s + 0.1F;
        // Dividing by sin(1.3) turns the toes' reach into a distance along an arm pitched about
        // 1.3 radians, the base xRot set in poseGloveArm. For example, a footHalf of 1.0 gives
        // 10.35 - 1.04, about 9.31 pixels.
        float dangle = FIST_END - footHalf / Mth.sin(1.3F);

        poseStack.pushPose();
        // Pixels are converted to blocks by dividing by 16. The bird sits 0.5 pixels across on a
        // slim arm and 1 pixel on a wide arm.
        poseStack.translate((slim ? 0.5F : 1) / 16.0F, dangle / 16.0F, 0.0F);
        // Undo the arm's rotation so the bird stands upright whatever the arm's pose.
        poseStack.mulPose(new Quaternionf().rotationXYZ(-arm.xRot, -arm.yRot, -arm.zRot));
        // This shift is not scaled. The one after scale() moves -1.5 * s blocks.
        poseStack.translate(0, -0.1625F, 0);
        poseStack.scale(s, s, s);
        poseStack.translate(0, -1.5F, 0);
        float curl = 1.7415928F;
        bird.setupGlovePose(ageInTicks, tag.getBoolean("Hooded"), tag.getBoolean("Jesses"), species,
            gloveHalfWidth(slim) / s, curl);
        bird.renderToBuffer(poseStack,
            buffers.getBuffer(bird.renderType(RaptorRenderer.texture(species, tag))),
            light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
