package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.client.model.FalconerGearModel;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.model.RaptorModel;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.RaptorSpecies;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

/**
 * First-person view of the glove arm and the bird perched on its fist.
 */
public final class FirstPersonFalconer {

    /** Shoulder position of the raised arm, in view space. */
    private static final float SHOULDER_X = -10.4F / 16, SHOULDER_Y = -10.56F / 16, SHOULDER_Z = -11.84F / 16;
    /** The arm raised ahead of the player and turned inward. */
    private static final float ARM_RAISE_DEGREES = -80, ARM_YAW_DEGREES = -22;
    /** Heading of the bird on the fist. */
    private static final float BIRD_YAW_DEGREES = 215;
    private static final float GRIP_SINK = 0.6F;
    /** Toe curl passed to the bird's glove pose. */
    private static final float TOE_HOOK = 0.55F;
    /** held slightly smaller than the world bird */
    private static final float BIRD_SCALE = 0.85F;

    /**
     * This flag is true only during the renderLeftHand call in render().
     */
    private static boolean rendering;
    private static FalconerGearModel gear;
    private static final Map<Family, RaptorModel> BIRDS = new EnumMap<>(Family.class);

    private FirstPersonFalconer() {}

    /** True while this draws the left hand. */
    public static boolean isRendering() {
        return rendering;
    }

    public static boolean shouldRender(AbstractClientPlayer player) {
        // The first-person arm is hidden while scoping or while holding a filled map in the main
        // hand.
        return Falconer.hasGloveBird(player)
            && !player.isScoping()
            && !player.getMainHandItem().is(Items.FILLED_MAP);
    }

    /**
     * Renders the left arm raised and the glove bird perched on its fist.
     */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, int light,
                              AbstractClientPlayer player, float equippedProgress, float partialTicks) {
        RaptorSpecies species = Falconer.gloveBirdSpecies(player);
        if (species == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Players drawn by any other renderer type get no first-person arm.
        if (!(mc.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) return;
        float age = player.tickCount + partialTicks;
        // The player model's own left arm, whose pivot is undone below.
        ModelPart arm = ((PlayerModel<?>) renderer.getModel()).leftArm;

        // This separate stack holds only the arm's carriage. Its matrix both places the arm and
        // locates the grip, independent of the caller's stack.
        PoseStack carriage = new PoseStack();
        // Heavier birds drop the arm a little.
        float settle = Math.max(0, species.modelScale() - 1) * 0.45F;
        // Eagles drop it further.
        float wideWing = species.family() == Family.EAGLE ? 0.10625F * species.modelScale() : 0;
        // A slight sway of the whole arm.
        float sway = Mth.sin(age * 0.06F) * 0.008F;
        // A larger equippedProgress lowers the arm further. At 0 it sits at the full raise.
        carriage.translate(SHOULDER_X, SHOULDER_Y - settle - wideWing - equippedProgress * GRIP_SINK + sway, SHOULDER_Z);
        carriage.mulPose(Axis.YP.rotationDegrees(ARM_YAW_DEGREES));
        // Yaw comes before the raise, so the raise tilts the arm in the already turned frame.
        // Swapping the two lines changes where the fist ends up.
        carriage.mulPose(Axis.XP.rotationDegrees(ARM_RAISE_DEGREES));
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;

        // Where the fist lands, for the bird to perch on.
        Vector3f grip = carriage.last().pose().transformPosition(new Vector3f((slim ? 0.5F : 1.0F) / 16.0F, 0.5F, 0.146875F));

        // Draw the vanilla left hand in the raised pose, with the arm's pivot undone.
        poseStack.pushPose();
        poseStack.mulPose(carriage.last().pose());
        // Pivot values are in pixels, hence the division by 16.
        poseStack.translate(-arm.x / 16.0F, -arm.y / 16.0F, -arm.z / 16.0F);
        rendering = true;
        // The finally block clears the flag even if renderLeftHand throws, so isRendering() cannot
        // stay true.
        try {
            renderer.renderLeftHand(poseStack, buffers, light, player);
        } finally {
            rendering = false;
        }
        poseStack.popPose();

        CompoundTag tag = Falconer.of(player).falconry$getGloveBird();
        RaptorModel bird = bird(species.family());

        // The bird, on the fist, turned to its heading.
        poseStack.pushPose();
        // The grip is already in view space, so it is applied directly to the caller's stack,
        // without the carriage.
        poseStack.translate(grip.x(), grip.y(), grip.z());
        poseStack.mulPose(Axis.YP.rotationDegrees(BIRD_YAW_DEGREES));
        float s = BIRD_SCALE * species.modelScale() * species.sizeFor(tag.getBoolean("Female"))
            * RaptorRenderer.size(tag);
        // Flipped upright, as entity models are drawn.
        poseStack.scale(-s, -s, s);
        // This runs after the scale, so it moves -1.4625 * s along the flipped axis.
        poseStack.translate(0, -1.4625F, 0);
        // A glove half-width of 0 is passed here, unlike the third-person layer, which passes the
        // glove width.
        bird.setupGlovePose(age, tag.getBoolean("Hooded"), tag.getBoolean("Jesses"), species, 0, TOE_HOOK);
        bird.renderToBuffer(poseStack,
            buffers.getBuffer(bird.renderType(RaptorRenderer.texture(species, tag))),
            light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * Draws the glove on the given arm, if the player wears one.
     */
    public static void renderGloveOnArm(PoseStack poseStack, MultiBufferSource buffers, int light,
                                        AbstractClientPlayer player, ModelPart arm) {
        if (!Falconer.hasGlove(player)) return;
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        poseStack.pushPose();
        arm.translateAndRotate(poseStack);
        (slim ? gear().gloveSlim : gear().gloveWide).render(poseStack,
            buffers.getBuffer(RenderType.entityCutoutNoCull(FalconerGearLayer.TEXTURE)),
            light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    private static FalconerGearModel gear() {
        // The model is baked lazily on first use and then reused.
        if (gear == null)
            gear = new FalconerGearModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.FALCONER_GEAR));
        return gear;
    }

    private static RaptorModel bird(Family family) {
        // Each family's model is baked once, on first request.
        return BIRDS.computeIfAbsent(family,
            f -> new RaptorModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.RAPTOR.get(f)), f));
    }
}
