package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.mixin.LivingEntityRendererAccessor;
import com.rennelor.falconry.mixin.ModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Shared state and helpers for rendering an animal as a carcass: resting height, relaxed leg
 * pose and the wound drawn on the body as its meat is eaten.
 */
public final class CarcassPose {

    /** The renderer's model-root y flip: model down is entity up, so flip signs are -1. */
    private static final float UP = -1.0F;

    /**
     * Indexed by stage - 1, so stages 1 to 3 each need one entry.
     */
    private static final ResourceLocation[] WOUNDS = {
            Falconry.id("textures/entity/carcass_wound_1.png"),
            Falconry.id("textures/entity/carcass_wound_2.png"),
            Falconry.id("textures/entity/carcass_wound_3.png"),
    };

    /**
     * One shared state: begin and end must bracket the rendering of one carcass, and all readers
     * see whatever the last begin stored.
     */
    private static boolean active;
    private static int meat;
    private static float groundPx;
    private static float roll;
    private static long seed;

    private CarcassPose() {
    }

    /** Activate the carcass look for one animal for the current render, until {@link #end()}. */
    public static void begin(int meat, Rest rest, float rollDegrees, long seed) {
        CarcassPose.active = true;
        CarcassPose.meat = meat;
        // Lift is in blocks; the model uses 16 pixels per block before its scale. Lift 0.25 at
        // scale 0.5 gives 8 px.
        CarcassPose.groundPx = rest.lift() * 16.0F / rest.scale();
        CarcassPose.roll = rollDegrees * Mth.DEG_TO_RAD;
        CarcassPose.seed = seed;
    }

    public static void end() {
        CarcassPose.active = false;
    }

    public static boolean active() {
        return active;
    }

    /** Part chains a model exposes for carcass rendering. */
    public interface Parts {
        /** Parts from the model root down to the body part, root first. */
        List<ModelPart> falconry$bodyChain();

        /** The model's leg parts. */
        List<ModelPart> falconry$legs();
    }

    /**
     * Resting geometry of a toppled carcass.
     *
     * @param lift  how far the rolled body must be raised to rest on the ground
     * @param scale the model's vertical scale, at least 0.1
     */
    public record Rest(float lift, float scale) {
    }

    /**
     * How far the rolled-over body must rise to lie on the ground, found by posing the body
     * chain through the renderer's transforms and taking the lowest corner of the body's
     * largest cube. Falls back to a width estimate when the model exposes no body chain.
     */
    public static Rest restingLift(EntityRenderer<?> renderer, Entity animal, float rollDegrees, float height) {
        // Used when the body can't be measured: 45% of the width, 0.27 for a 0.6-wide animal.
        float fallback = animal.getBbWidth() * 0.45F;
        if (!(renderer instanceof LivingEntityRenderer<?, ?> living)
                || !(animal instanceof LivingEntity entity)
                || !(living.getModel() instanceof Parts parts)) {
            return new Rest(fallback, 1.0F);
        }
        List<ModelPart> chain = parts.falconry$bodyChain();
        // The last part of a body chain is the body itself.
        ModelPart.Cube body = chain.isEmpty() ? null : largestCube(chain.get(chain.size() - 1));
        if (body == null) {
            return new Rest(fallback, 1.0F);
        }

        // These steps must stay in step with the transforms used when the carcass is drawn, or the
        // measured corner won't match the drawn body.
        PoseStack pose = new PoseStack();
        pose.translate(0.0F, 0.0F, height * 0.5F);
        pose.mulPose(Axis.XP.rotationDegrees(-rollDegrees));
        pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        pose.scale(-1.0F, -1.0F, 1.0F);
        ((LivingEntityRendererAccessor) living).falconry$scale(entity, pose, 0.0F);
        // The model's vertical scale is read from the posed matrix rather than assumed.
        float flip = pose.last().pose().getScale(new Vector3f()).y;
        // The same model offset LivingEntityRenderer applies before drawing its model.
        pose.translate(0.0F, -1.501F, 0.0F);
        for (ModelPart part : chain) {
            part.translateAndRotate(pose);
        }
        float lowest = Float.MAX_VALUE;
        // Bits 0, 1 and 2 of the corner index pick min or max on x, y and z; cube bounds are in
        // pixels, hence the division by 16.
        for (int corner = 0; corner < 8; corner++) {
            Vector3f point = pose.last().pose().transformPosition(new Vector3f(
                    ((corner & 1) == 0 ? body.minX : body.maxX) / 16.0F,
                    ((corner & 2) == 0 ? body.minY : body.maxY) / 16.0F,
                    ((corner & 4) == 0 ? body.minZ : body.maxZ) / 16.0F));
            lowest = Math.min(lowest, point.y);
        }
        // Raise the lowest corner to the ground, sinking it slightly into it.
        return new Rest(-lowest - 0.03F, Math.max(0.1F, flip));
    }

    /**
     * Put the legs in a limp pose: each leg gets a seeded random swing and droops toward the
     * ground according to its hip height in the rolled body.
     */
    public static void relaxLegs(List<ModelPart> legs) {
        // Reseeded from the stored seed on every call so a carcass keeps the same legs each frame;
        // the order of draws below fixes which value each leg gets.
        RandomSource random = RandomSource.create(seed ^ 0x5deece66dL);
        float ground = groundPx;
        for (ModelPart leg : legs) {
            // UP undoes the model flip, so a positive value means the right side.
            boolean right = leg.x * UP > 0.0F;
            boolean front = leg.z < 0.0F;
            // Floors keep tiny or cubeless legs from collapsing reach and rest.
            float length = Math.max(4.0F, extent(leg, 1));
            float thickness = Math.max(2.0F, extent(leg, 0));

            // Front legs swing forward and hind legs back, with right legs offset further.
            float swing = (front ? -(0.30F + random.nextFloat() * 0.45F) : 0.20F + random.nextFloat() * 0.45F)
                    + (right ? (front ? -0.25F : 0.20F) : 0.0F);
            // Height of the hip above the ground in the rolled body.
            float hip = ground + leg.x * UP * Mth.sin(roll)
                    + (24.0F - leg.y) * Mth.cos(roll);
            float rest = right ? thickness * 1.5F : thickness * 0.5F;
            // The floor of 1 avoids dividing by zero as cos(swing) nears zero.
            float reach = Math.max(1.0F, length * Mth.cos(swing));
            // Clamping keeps asin inside its domain, where it would otherwise return NaN, and
            // stops a leg from pointing straight down.
            float droop = (float) Math.asin(Mth.clamp((hip - rest) / reach, -0.3F, 0.95F));
            leg.xRot = swing;
            leg.yRot = (random.nextFloat() - 0.5F) * 0.25F;
            leg.zRot = UP * droop;
        }
    }

    /** Widest x span of a part's cubes for axis 0, otherwise the lowest cube bottom (max y). */
    private static float extent(ModelPart part, int axis) {
        float best = 0.0F;
        for (ModelPart.Cube cube : ((ModelPartAccessor) part).falconry$cubes()) {
            best = Math.max(best, axis == 0 ? cube.maxX - cube.minX : cube.maxY);
        }
        return best;
    }

    /**
     * Draw the wound, and ribs at later stages, on the upward-facing side of the body's
     * largest cube. Only while a carcass is active with 1 to 3 meat left, and not on young models.
     */
    public static void drawWound(EntityModel<?> model, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Meat 1 to 3 maps to stage 3 to 1; 4 or more is uneaten and 0 or less draws nothing.
        if (!active || meat >= 4 || meat <= 0 || model.young || !(model instanceof Parts parts)) {
            return;
        }
        List<ModelPart> chain = parts.falconry$bodyChain();
        if (chain.isEmpty()) {
            return;
        }
        ModelPart body = chain.get(chain.size() - 1);
        ModelPart.Cube cube = largestCube(body);
        if (cube == null) {
            return;
        }

        // Push and pop leave the caller's stack as it was despite the chain transforms.
        poseStack.pushPose();
        for (ModelPart part : chain) {
            part.translateAndRotate(poseStack);
        }
        PoseStack.Pose pose = poseStack.last();

        // Pick the cube face whose transformed normal points most upward.
        Direction up = Direction.UP;
        // Below any unit normal's y, so the first direction always takes the lead.
        float most = -2.0F;
        for (Direction direction : Direction.values()) {
            // The normal matrix turns each face direction by the posed body's rotation.
            Vector3f normal = pose.normal().transform(new Vector3f(
                    direction.getStepX(), direction.getStepY(), direction.getStepZ()));
            if (normal.y > most) {
                most = normal.y;
                up = direction;
            }
        }
        Face face = new Face(cube, up);

        // The wound grows as the meat runs out.
        int stage = 4 - meat;
        float[] along = {0.0F, 0.42F, 0.62F, 0.80F};
        float[] across = {0.0F, 0.50F, 0.68F, 0.84F};
        // Spans are centered on the face: stage 1 with along 0.42 gives a0 0.29 and a1 0.71.
        float a0 = 0.5F - along[stage] * 0.5F;
        float a1 = 0.5F + along[stage] * 0.5F;
        float c0 = 0.5F - across[stage] * 0.5F;
        float c1 = 0.5F + across[stage] * 0.5F;

        // No-cull, so the quads show regardless of winding.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(WOUNDS[stage - 1]));
        // Lifted 0.15 px to keep off the body face; the wound samples the left half of its texture
        // (u 0 to 0.5).
        face.quad(consumer, pose, light, a0, a1, c0, c1, 0.15F, 0.0F, 0.5F, 0.0F, 1.0F);

        // Rib bars across the wound: none at stage 1, four at stage 2, six at stage 3.
        int ribs = stage == 1 ? 0 : (stage == 2 ? 4 : 6);
        for (int i = 0; i < ribs; i++) {
            // Spreads bars over 20% to 80% of the wound; ribs - 1 never divides by zero since
            // stage 1 skips the loop. At stage 2, a0 is 0.19 and the first bar sits at 0.314.
            float t = a0 + along[stage] * (0.20F + 0.60F * i / (ribs - 1));
            // Half bar width of 0.35 model pixels, as a fraction of the face length.
            float half = 0.35F / face.alongLength;
            // Bars are inset 14% of the wound width on each side and stand from the wound up to
            // 0.75 px.
            face.box(consumer, pose, light, t - half, t + half, c0 + across[stage] * 0.14F,
                    c1 - across[stage] * 0.14F, 0.15F, 0.75F);
        }

        poseStack.popPose();
    }

    @Nullable
    private static ModelPart.Cube largestCube(ModelPart part) {
        // Stays null when the part has no cube of positive volume.
        ModelPart.Cube best = null;
        float volume = 0.0F;
        for (ModelPart.Cube cube : ((ModelPartAccessor) part).falconry$cubes()) {
            float v = (cube.maxX - cube.minX) * (cube.maxY - cube.minY) * (cube.maxZ - cube.minZ);
            if (v > volume) {
                volume = v;
                best = cube;
            }
        }
        return best;
    }

    /** Geometry of one cube face: its longer side (along), shorter side (across) and normal. */
    private static final class Face {
        private final int alongAxis, acrossAxis, normalAxis;
        private final float alongMin, acrossMin, alongLength, acrossLength, plane;
        private final float normalSign;

        Face(ModelPart.Cube cube, Direction direction) {
            float[] min = {cube.minX, cube.minY, cube.minZ};
            float[] max = {cube.maxX, cube.maxY, cube.maxZ};
            normalAxis = direction.getAxis().ordinal();
            normalSign = direction.getAxisDirection().getStep();
            plane = normalSign > 0.0F ? max[normalAxis] : min[normalAxis];
            int u = (normalAxis + 1) % 3;
            int v = (normalAxis + 2) % 3;
            // Along is the longer in-face side; ties go to u.
            boolean uIsAlong = max[u] - min[u] >= max[v] - min[v];
            alongAxis = uIsAlong ? u : v;
            acrossAxis = uIsAlong ? v : u;
            alongMin = min[alongAxis];
            alongLength = max[alongAxis] - min[alongAxis];
            acrossMin = min[acrossAxis];
            acrossLength = max[acrossAxis] - min[acrossAxis];
        }

        private Vector3f point(float a, float c, float lift) {
            float[] p = new float[3];
            p[alongAxis] = alongMin + a * alongLength;
            p[acrossAxis] = acrossMin + c * acrossLength;
            p[normalAxis] = plane + normalSign * lift;
            return new Vector3f(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F);
        }

        private Vector3f normal(int axis, float sign) {
            float[] n = new float[3];
            n[axis] = sign;
            return new Vector3f(n[0], n[1], n[2]);
        }

        /** One quad parallel to the face, lifted off it by {@code lift} pixels. */
        void quad(VertexConsumer consumer, PoseStack.Pose pose, int light,
                  float a0, float a1, float c0, float c1, float lift, float u0, float u1, float v0, float v1) {
            Vector3f n = normal(normalAxis, normalSign);
            vertex(consumer, pose, point(a0, c0, lift), u0, v0, n, light);
            vertex(consumer, pose, point(a0, c1, lift), u0, v1, n, light);
            vertex(consumer, pose, point(a1, c1, lift), u1, v1, n, light);
            vertex(consumer, pose, point(a1, c0, lift), u1, v0, n, light);
        }

        /** A rib bar: a top quad at {@code top} plus four sides from {@code lift} up to {@code top}. */
        void box(VertexConsumer consumer, PoseStack.Pose pose, int light,
                 float a0, float a1, float c0, float c1, float lift, float top) {
            // Rib bars sample the u 0.5 to 0.75, v 0 to 0.25 area of the wound texture.
            float u0 = 0.5F, u1 = 0.75F, v0 = 0.0F, v1 = 0.25F;
            quad(consumer, pose, light, a0, a1, c0, c1, top, u0, u1, v0, v1);
            Vector3f alongPlus = normal(alongAxis, 1.0F);
            Vector3f alongMinus = normal(alongAxis, -1.0F);
            Vector3f acrossPlus = normal(acrossAxis, 1.0F);
            Vector3f acrossMinus = normal(acrossAxis, -1.0F);
            side(consumer, pose, light, a0, c0, a0, c1, lift, top, alongMinus, u0, u1, v0, v1);
            side(consumer, pose, light, a1, c0, a1, c1, lift, top, alongPlus, u0, u1, v0, v1);
            side(consumer, pose, light, a0, c0, a1, c0, lift, top, acrossMinus, u0, u1, v0, v1);
            side(consumer, pose, light, a0, c1, a1, c1, lift, top, acrossPlus, u0, u1, v0, v1);
        }

        private void side(VertexConsumer consumer, PoseStack.Pose pose, int light,
                          float a0, float c0, float a1, float c1, float lift, float top,
                          Vector3f normal, float u0, float u1, float v0, float v1) {
            vertex(consumer, pose, point(a0, c0, lift), u0, v1, normal, light);
            vertex(consumer, pose, point(a1, c1, lift), u1, v1, normal, light);
            vertex(consumer, pose, point(a1, c1, top), u1, v0, normal, light);
            vertex(consumer, pose, point(a0, c0, top), u0, v0, normal, light);
        }

        private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vector3f p,
                                   float u, float v, Vector3f n, int light) {
            consumer.addVertex(pose, p.x, p.y, p.z)
                    .setColor(-1)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, n.x, n.y, n.z);
        }
    }

    /** Root-first chain to the named child, empty when the rig has no such part. */
    public static List<ModelPart> chainTo(ModelPart root, String name) {
        // The root is always first; a name that matches only the root itself is not found.
        List<ModelPart> chain = new ArrayList<>();
        chain.add(root);
        return find(root, name, chain) ? chain : List.of();
    }

    /**
     * Depth-first with backtracking: each child is added before descending and removed if its
     * subtree lacks the name, so on success the list is exactly the path. The first match in the
     * children map's iteration order wins.
     */
    private static boolean find(ModelPart part, String name, List<ModelPart> chain) {
        for (Map.Entry<String, ModelPart> child : ((ModelPartAccessor) part).falconry$children().entrySet()) {
            chain.add(child.getValue());
            if (child.getKey().equals(name) || find(child.getValue(), name, chain)) {
                return true;
            }
            chain.remove(chain.size() - 1);
        }
        return false;
    }

    /** Parts anywhere under the root with exactly the given names; missing names are skipped. */
    public static List<ModelPart> named(ModelPart root, String... names) {
        // Results follow the order of names; a repeated name yields its part twice.
        List<ModelPart> found = new ArrayList<>();
        for (String name : names) {
            List<ModelPart> chain = chainTo(root, name);
            if (!chain.isEmpty()) {
                found.add(chain.get(chain.size() - 1));
            }
        }
        return found;
    }
}
