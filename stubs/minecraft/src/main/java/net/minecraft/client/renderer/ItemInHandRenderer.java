// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: draws the first-person hands and what they hold.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The player is right-handed here: the main hand is the right arm, the off hand the left. There
 * is no item renderer, so a held item draws nothing; an empty main hand shows the bare arm.
 */
public class ItemInHandRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher;

    public ItemInHandRenderer(EntityRenderDispatcher entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    /** One frame of the first-person view: the main hand, then the off hand, fully raised. */
    public void renderHandsWithItems(float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                                     LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            renderArmWithItem(player, partialTicks, hand, player.getItemInHand(hand), 0.0F, poseStack, buffers, light);
        }
    }

    /** One hand with its stack; {@code equippedProgress} 0 is fully raised, 1 lowered out of view. */
    private void renderArmWithItem(AbstractClientPlayer player, float partialTicks, InteractionHand hand,
                                   ItemStack stack, float equippedProgress, PoseStack poseStack,
                                   MultiBufferSource buffers, int light) {
        if (hand == InteractionHand.MAIN_HAND && stack.isEmpty() && !player.isInvisible()
                && this.entityRenderDispatcher.getRenderer(player) instanceof PlayerRenderer renderer) {
            renderer.renderRightHand(poseStack, buffers, light, player);
        }
    }
}
