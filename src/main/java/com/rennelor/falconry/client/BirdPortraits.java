package com.rennelor.falconry.client;

import com.rennelor.falconry.client.renderer.RaptorRenderer;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.mixin.ModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Bird portraits for client menus. A portrait IS a render of the
 * bird: its model posed and lit by vanilla's entity-in-inventory
 * renderer, fed by a client-side preview entity built from the synced
 * record — so the same morph, hood and juvenile rules that render the live
 * bird render the portrait too.
 */
public final class BirdPortraits {
    private BirdPortraits() {}

    /** Preview entities keyed by bird Id (client side, one level at a time). */
    private static final Map<UUID, RaptorEntity> PREVIEWS = new HashMap<>();
    private static @Nullable ClientLevel previewLevel;

    /** A bird's display name: its nickname, else the species name. */
    public static Component name(CompoundTag bird) {
        if (bird.contains("Name")) {
            return Component.literal(bird.getString("Name"));
        }
        return EntityType.byString(bird.getString("Type"))
                .map(EntityType::getDescription)
                .orElse(Component.translatable("message.falconry.unknown_bird"));
    }

    /** The species name alone. */
    public static Component species(CompoundTag bird) {
        return EntityType.byString(bird.getString("Type"))
                .map(EntityType::getDescription)
                .orElse(Component.translatable("message.falconry.unknown_bird"));
    }

    /**
     * The preview entity for this record (created once, fields refreshed from
     * the record on every read). Null without a level, an Id, or a raptor type.
     */
    private static @Nullable RaptorEntity preview(CompoundTag bird) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, or with no Id to key the cache, no portrait is drawn.
        if (mc.level == null || !bird.hasUUID("Id")) {
            return null;
        }
        // Preview entities belong to the level they were created in, so the cache is rebuilt for
        // each new level.
        if (mc.level != previewLevel) {
            PREVIEWS.clear();
            previewLevel = mc.level;
        }
        UUID id = bird.getUUID("Id");
        RaptorEntity preview = PREVIEWS.get(id);
        String typeId = bird.getString("Type");
        // A cached entity is replaced when the record's type no longer matches its type. A type
        // that isn't a raptor draws nothing, and the old entry stays.
        if (preview == null
                || !EntityType.getKey(preview.getType()).toString().equals(typeId)) {
            RaptorEntity fresh = EntityType.byString(typeId)
                    .map(type -> type.create(mc.level))
                    .filter(RaptorEntity.class::isInstance)
                    .map(RaptorEntity.class::cast)
                    .orElse(null);
            if (fresh == null) {
                return null;
            }
            preview = fresh;
            PREVIEWS.put(id, fresh);
        }
        // The record's values are copied onto the cached entity on every read, so a changed record
        // shows on the next frame.
        if (preview.isFemale() != bird.getBoolean("Female")) {
            preview.setFemale(bird.getBoolean("Female"));
        }
        preview.setMorph(bird.getInt("Morph"));
        preview.setHooded(bird.getBoolean("Hooded"));
        // A missing ChickAge reads as -1, and showChickAge runs only when the value differs from
        // the entity's.
        int chickAge = bird.contains("ChickAge") ? bird.getInt("ChickAge") : -1;
        if (chickAge != preview.chickAge()) {
            preview.showChickAge(chickAge);
        }
        // The juvenile flag becomes 1 tick or 0.
        preview.setJuvenileTicks(bird.getBoolean("Juvenile") ? 1 : 0);
        return preview;
    }

    /**
     * The model's drawn bounds (minX, minY, maxX, maxY) under the portrait's
     * pose, measured straight off the posed model parts.
     */
    private static float[] drawnBounds(RaptorEntity preview, Quaternionf pose) {
        // min starts at MAX and max at -MAX, so the first corner sets all four. If no corner is
        // seen, min stays above max.
        float[] minMax = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        if (Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(preview)
                instanceof RaptorRenderer raptor) {
            HierarchicalModel<RaptorEntity> rootModel = raptor.modelFor(preview);
            // Same pose the portrait will render with.
            rootModel.setupAnim(preview, 0F, 0F, preview.tickCount + 1F, 0F, 0F);
            // The renderer's transform chain: view, entity scale, body yaw,
            // flip, draw scale, model offset.
            PoseStack scratch = new PoseStack();
            // This order must match the renderer's transform chain, or the measured bounds won't
            // match what is drawn and the portrait is framed off-centre.
            scratch.mulPose(pose);
            float scale = preview.getScale();
            scratch.scale(scale, scale, scale);
            scratch.mulPose(Axis.YP.rotationDegrees(180F - preview.yBodyRot));
            scratch.scale(-1F, -1F, 1F);
            float draw = raptor.drawScale(preview);
            scratch.scale(draw, draw, draw);
            scratch.translate(0F, -1.501F, 0F);
            extend(rootModel.root(), scratch, minMax);
        }
        if (minMax[0] > minMax[2]) {
            // Nothing drawn: fall back to a unit square.
            return new float[]{-0.5F, -0.5F, 0.5F, 0.5F};
        }
        return minMax;
    }

    /** Union in this part's cube corners, then its animated children's. */
    private static void extend(ModelPart part, PoseStack scratch, float[] minMax) {
        // Returning before pushPose skips this part's whole subtree.
        if (!part.visible) {
            return; // invisible anywhere hides every descendant too
        }
        scratch.pushPose();
        part.translateAndRotate(scratch);
        Matrix4f matrix = scratch.last().pose();
        // skipDraw hides only this part's own cubes; its children are still measured.
        if (!part.skipDraw) {
            Vector3f point = new Vector3f();
            for (var cube : ((ModelPartAccessor) part).falconry$cubes()) {
                // Bits 0, 1 and 2 of the corner index pick the max X, Y and Z, covering all 8 box
                // corners.
                for (int corner = 0; corner < 8; corner++) {
                    float x = (corner & 1) == 0 ? cube.minX : cube.maxX;
                    float y = (corner & 2) == 0 ? cube.minY : cube.maxY;
                    float z = (corner & 4) == 0 ? cube.minZ : cube.maxZ;
                    // Cube coordinates are in 1/16-block units, so they are scaled to blocks
                    // before the transform.
                    matrix.transformPosition(x / 16F, y / 16F, z / 16F, point);
                    minMax[0] = Math.min(minMax[0], point.x);
                    minMax[1] = Math.min(minMax[1], point.y);
                    minMax[2] = Math.max(minMax[2], point.x);
                    minMax[3] = Math.max(minMax[3], point.y);
                }
            }
        }
        for (var child : ((ModelPartAccessor) part).falconry$children().values()) {
            extend(child, scratch, minMax);
        }
        scratch.popPose();
    }

    /**
     * Draws a bird as a small 3D portrait into a square, fitted to the
     * bounds of its drawn pose.
     * @param yawDegrees the turn around the vertical axis
     */
    public static void draw(GuiGraphics g, CompoundTag bird, int x, int y, int size,
                            float yawDegrees) {
        RaptorEntity preview = preview(bird);
        if (preview == null) {
            return;
        }
        // The cached entity's rotations are saved and restored after drawing, so the portrait pose
        // doesn't stay on it.
        float bodyYaw = preview.yBodyRot;
        float lookYaw = preview.getYRot();
        float pitch = preview.getXRot();
        float headYaw = preview.yHeadRot;
        float lastHeadYaw = preview.yHeadRotO;

        preview.yBodyRot = 180F - yawDegrees;
        preview.setYRot(180F - yawDegrees);
        preview.setXRot(0F);
        preview.yHeadRot = 180F - yawDegrees;
        preview.yHeadRotO = preview.yHeadRot;

        // Measure the drawn bounds at the exact pose the portrait renders
        // with, then fit those bounds to the frame.
        Quaternionf drawnPose = new Quaternionf().rotateZ((float) Math.PI);
        // An 8-degree camera tilt is combined with the 180-degree Z flip. The same drawnPose is
        // both measured and rendered.
        Quaternionf drawnCamera = new Quaternionf().rotateX(-8F * (float) Math.PI / 180F);
        drawnPose.mul(drawnCamera);
        float[] bounds = drawnBounds(preview, drawnPose);
        float spanX = bounds[2] - bounds[0];
        float spanY = bounds[3] - bounds[1];
        // The span has a floor of 0.05 so tiny bounds can't blow up the scale. The bird fills 88%
        // of the frame: size 24 with span 0.5 gives 42.24.
        float span = Math.max(0.05F, Math.max(spanX, spanY));
        float fitScale = size * 0.88F / span;
        // Offset that moves the drawn bounds' centre to the origin.
        Vector3f translation = new Vector3f(
                -(bounds[0] + bounds[2]) * 0.5F,
                -(bounds[1] + bounds[3]) * 0.5F,
                0F);
        // The scissor clips anything past the square frame.
        g.enableScissor(x, y, x + size, y + size);
        InventoryScreen.renderEntityInInventory(
                g, x + size / 2F, y + size / 2F, fitScale, translation, drawnPose, drawnCamera, preview);
        g.disableScissor();

        preview.yBodyRot = bodyYaw;
        preview.setYRot(lookYaw);
        preview.setXRot(pitch);
        preview.yHeadRot = headYaw;
        preview.yHeadRotO = lastHeadYaw;
    }
}
