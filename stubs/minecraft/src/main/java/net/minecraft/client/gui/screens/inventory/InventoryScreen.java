// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: here only its drawing of an entity model into a GUI.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    /** Light level of a model drawn in a GUI: full block and sky light. */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** Depth of the model, in front of the panel behind it. */
    private static final float DEPTH = 50.0F;

    private InventoryScreen() {
    }

    /**
     * Draws the entity's model centred at (x, y), {@code scale} GUI pixels to the block, moved by
     * {@code translation} (in blocks) and turned by {@code pose}: its renderer hands the vertices
     * to the graphics' buffers, and the drawing is recorded. An entity type with no registered
     * renderer is recorded only. The camera orientation is not used here.
     */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale,
                                               Vector3f translation, Quaternionf pose,
                                               @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, DEPTH);
        Vector3f centre = graphics.pose().last().pose().transformPosition(0.0F, 0.0F, 0.0F, new Vector3f());
        graphics.add(new GuiGraphics.EntityView(entity, Math.round(centre.x), Math.round(centre.y), scale));
        // Model space has y up and GUI space y down; the pose passed in turns the model over.
        graphics.pose().scale(scale, scale, -scale);
        graphics.pose().translate(translation.x, translation.y, translation.z);
        graphics.pose().mulPose(pose);
        EntityRenderer<? super LivingEntity> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        if (renderer != null) {
            renderer.render(entity, 0.0F, 1.0F, graphics.pose(), graphics.bufferSource(), FULL_BRIGHT);
        }
        graphics.pose().popPose();
    }
}
