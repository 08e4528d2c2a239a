/*
 * Draws the bird bar as a vertically centred column of BirdBar.SIZE fixed-size slots at the
 * screen's left edge, filled in order from BirdBarClient's slot list and selection. Slots past the
 * end of the list are drawn as faint placeholders. Each filled slot shows a portrait, a clipped
 * name and a status-and-trust line. It draws nothing unless BirdBarClient reports the bar shown,
 * the GUI is visible and a player exists.
 */
package com.rennelor.falconry.client;

import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.trust.TrustLevel;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The bird bar HUD. A vertical stack of the falconer's birds on the left,
 * drawn only while the bar is shown.
 * Just a list of birds — fed by the server's bar payload, no scanning here.
 */
public final class BirdBarHud {
    private BirdBarHud() {}

    private static final int SLOTS = BirdBar.SIZE;
    private static final int SLOT_W = 144;
    private static final int SLOT_H = 28;
    private static final int GAP = 3;
    private static final int LEFT = 6;
    /** Horizontal shift of the selected slot. */
    private static final int SELECTED_SHIFT = 8;

    public static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (!BirdBarClient.isShown() || mc.options.hideGui || mc.player == null) {
            return;
        }
        Font font = mc.font;
        List<CompoundTag> slots = BirdBarClient.slots();
        // Column height is every slot plus the gaps between them, with no trailing gap; with four
        // slots that is 4 * 31 - 3 = 121, so top becomes (guiHeight - 121) / 2.
        int total = SLOTS * (SLOT_H + GAP) - GAP;
        int top = (g.guiHeight() - total) / 2;
        for (int i = 0; i < SLOTS; i++) {
            int y = top + i * (SLOT_H + GAP);
            // Indexes past the received list become placeholders, so the column keeps its full
            // height however few birds there are; list entries beyond SLOTS are never drawn.
            if (i >= slots.size()) {
                // Empty slot placeholder.
                g.fill(LEFT, y, LEFT + SLOT_W, y + SLOT_H, 0x50000000);
                g.renderOutline(LEFT, y, SLOT_W, SLOT_H, 0x30FFFFFF);
                continue;
            }
            boolean sel = i == BirdBarClient.selected();
            // Only the selected slot is pushed right, by SELECTED_SHIFT, so it stands out of the
            // column.
            int x = LEFT + (sel ? SELECTED_SHIFT : 0);
            g.fill(x, y, x + SLOT_W, y + SLOT_H, sel ? 0xD02A2014 : 0xA0000000);
            g.renderOutline(x, y, SLOT_W, SLOT_H, sel ? 0xFFE8C060 : 0x70FFFFFF);

            CompoundTag bird = slots.get(i);
            // The portrait fills a 24-pixel square inset 2 pixels, and text starts past that
            // 28-pixel column.
            BirdPortraits.draw(g, bird, x + 2, y + 2, 24, 30f);
            int tx = x + 28 + 2;
            // Leaves 144 - 28 - 6 = 110 pixels for each text line.
            int textWidth = SLOT_W - 28 - 6;
            g.drawString(font, clip(font, BirdPortraits.name(bird), textWidth),
                    tx, y + 5, sel ? 0xFFF0D890 : 0xFFFFFFFF, true);
            Component line = status(bird).copy()
                    .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable(
                            TrustLevel.fromTrust(bird.getInt("Trust")).translationKey())
                            .withStyle(ChatFormatting.GRAY));
            g.drawString(font, clip(font, line, textWidth), tx, y + 16, 0xFFFFFFFF, true);
        }
        // With no birds, a hint is drawn 12 pixels above the placeholder column.
        if (slots.isEmpty()) {
            Component hint = Component.translatable("hud.falconry.bird_bar.empty");
            g.drawString(font, hint, LEFT + 4, top - 12, 0xFFD0D0D0, true);
        }
    }

    /**
     * Maps the stored status name to a coloured label; a missing or unknown name makes valueOf
     * throw and falls back to FAR, and ON_GLOVE becomes the key hud.falconry.status.on_glove.
     */
    public static Component status(CompoundTag bird) {
        BirdBar.Status status;
        try {
            status = BirdBar.Status.valueOf(bird.getString(BirdBar.TAG_STATUS));
        } catch (IllegalArgumentException ex) {
            status = BirdBar.Status.FAR;
        }
        ChatFormatting colour = switch (status) {
            case ON_GLOVE -> ChatFormatting.GOLD;
            case NEARBY -> ChatFormatting.GREEN;
            case FAR -> ChatFormatting.GRAY;
            case HOODED -> ChatFormatting.AQUA;
        };
        return Component.translatable("hud.falconry.status." + status.name().toLowerCase(Locale.ROOT))
                .withStyle(colour);
    }

    /**
     * Text that fits is returned whole; otherwise it keeps the longest prefix within max minus the
     * width of "...".
     */
    private static FormattedCharSequence clip(Font font, Component text, int max) {
        if (font.width(text) <= max) {
            return text.getVisualOrderText();
        }
        return Language.getInstance().getVisualOrder(
                font.substrByWidth(text, max - font.width("...")));
    }
}
