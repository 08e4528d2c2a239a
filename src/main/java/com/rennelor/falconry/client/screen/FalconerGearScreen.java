package com.rennelor.falconry.client.screen;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.menu.FalconerGearMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/// Client half of the gear menu: draws the background panel, the empty-slot hint icons and
/// the vest grid (or a message when no vest is worn).
public class FalconerGearScreen extends AbstractContainerScreen<FalconerGearMenu> {
    private static final ResourceLocation TEXTURE = Falconry.id("textures/gui/falconer_gear.png");
    private static final int SLOT_U = 176; // slot frame, right of the panel on the texture
    // empty-slot hint icons on a second texture row
    private static final int ICON_V = 18;
    private static final int GLOVE_ICON_U = 176;
    private static final int VEST_ICON_U = 192;
    private static final int MEAT_ICON_U = 208;
    private static final int BAG_ICON_U = 224;
    private static final int POCKET_ICON_U = 240;

    public FalconerGearScreen(FalconerGearMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // 166 - 94 = 72, the y of the player inventory label.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // After super so the tooltip draws on top of slots and items.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = leftPos;
        int top = topPos;
        // background panel
        graphics.blit(TEXTURE, left, top, 0, 0, imageWidth, imageHeight);
        // Slots 0 and 1 are glove and vest; their hint shows only while empty.
        drawEmptyIcon(graphics, menu.getSlot(0), GLOVE_ICON_U);
        drawEmptyIcon(graphics, menu.getSlot(1), VEST_ICON_U);
        // Without a vest, the vest slots get no frames or hints. The message sits at y 34 (18 +
        // 16), and the return skips the loop.
        if (!menu.hasVest()) {
            graphics.drawString(font,
                Component.translatable("container.falconry.falconer_gear.no_vest"),
                left + 44, top + 18 + 16, 0x6B5A48, false);
            return;
        }
        // vest slots: six pockets, then the meat slot, then bag slots
        for (int i = 0; i < 10; i++) {
            Slot slot = menu.getSlot(2 + i);
            // The frame is 18×18 and starts one pixel up and left, because slot x and y mark the
            // 16×16 item area.
            graphics.blit(TEXTURE, left + slot.x - 1, top + slot.y - 1, SLOT_U, 0, 18, 18);
            int icon = i < 6 ? POCKET_ICON_U : i == 6 ? MEAT_ICON_U : BAG_ICON_U;
            drawEmptyIcon(graphics, slot, icon);
        }
    }

    private void drawEmptyIcon(GuiGraphics graphics, Slot slot, int u) {
        // Only empty slots get the hint, so it never sits under an item.
        if (!slot.hasItem())
            graphics.blit(TEXTURE, leftPos + slot.x, topPos + slot.y, u, ICON_V, 16, 16);
    }
}
