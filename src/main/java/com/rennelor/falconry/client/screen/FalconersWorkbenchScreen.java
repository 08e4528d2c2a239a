/*
 * Client-side screen for the falconer's workbench. It shows category tabs, a scrollable
 * five-by-four grid of the menu's recipes filtered to the current tab, and a side panel with the
 * selected recipe's result and up to four ingredient counts. The fields category, scroll and
 * selected are read by rendering, hit-testing and click handling, and each of these recomputes the
 * same layout arithmetic from leftPos and topPos. Crafting only maps the selected recipe to its
 * index in menu.recipes() and sends a button id through handleInventoryButtonClick. containerTick
 * turns the craft buttons on or off from canCraft every tick.
 */
package com.rennelor.falconry.client.screen;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.crafting.WorkbenchRecipe;
import com.rennelor.falconry.menu.FalconersWorkbenchMenu;
import com.rennelor.falconry.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/**
 * The browsable recipe screen. It only selects a recipe and sends a button click to the server.
 */
public class FalconersWorkbenchScreen extends AbstractContainerScreen<FalconersWorkbenchMenu> {

    /**
     * One texture holds the background, drawn from its origin at imageWidth by imageHeight, plus
     * the tab sprites at v 0 (u 214 or 236) and the cell sprites at v 20 (u 214 or 232).
     */
    private static final ResourceLocation TEXTURE = Falconry.id("textures/gui/falconers_workbench.png");

    /**
     * Layout offsets relative to leftPos/topPos. Tabs are spaced TAB_SIZE + 2 = 22 px apart, so
     * the tab with ordinal 2 starts at x + 8 + 44 = 52.
     */
    private static final int TAB_X = 8;
    private static final int TAB_Y = 16;
    private static final int TAB_SIZE = 20;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 40;
    /**
     * Twenty cells are visible at once, each 18 px square, so the grid spans 90 by 72 px.
     */
    private static final int COLUMNS = 5;
    private static final int ROWS = 4;
    private static final int PANEL_X = 104;
    private static final int PANEL_Y = 40;
    private static final int PANEL_WIDTH = 102;

    /**
     * scroll counts whole grid rows skipped, not pixels. A null selected means nothing is picked,
     * which hides the preview and disables crafting.
     */
    private WorkbenchRecipe.Category category = WorkbenchRecipe.Category.GEAR;
    private int scroll;
    @Nullable
    private RecipeHolder<WorkbenchRecipe> selected;
    /**
     * Assigned in init; containerTick dereferences both without a null check.
     */
    private Button craftOne;
    private Button craftAll;

    public FalconersWorkbenchScreen(FalconersWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Must match the background region blitted in renderBg.
        this.imageWidth = 214;
        this.imageHeight = 208;
        this.inventoryLabelX = 26;
        this.inventoryLabelY = 115;
    }

    /** A representative item shown on each category tab. */
    private static ItemStack icon(WorkbenchRecipe.Category category) {
        Item item = switch (category) {
            case GEAR -> ModItems.FALCONER_GLOVE.get();
            case TRAPPING -> ModItems.BAL_CHATRI.get();
            case ENCLOSURE -> ModItems.BLOCK_PERCH.get();
            // If the DECOR map has no "oak_branch" entry, the tab falls back to the block perch
            // icon instead of failing.
            case DECOR -> ModItems.DECOR.getOrDefault("oak_branch", ModItems.BLOCK_PERCH).get();
            case MATERIALS -> ModItems.TANNED_LEATHER.get();
        };
        return new ItemStack(item);
    }

    @Override
    protected void init() {
        super.init();
        // Both buttons sit on panel row 98. Craft is 48 px wide, and Craft All starts 4 px later
        // and fills the remaining 102 - 52 = 50 px.
        craftOne = addRenderableWidget(Button.builder(Component.translatable("workbench.falconry.craft"),
                button -> craft(false))
                .bounds(leftPos + PANEL_X, topPos + 98, 48, 16).build());
        craftAll = addRenderableWidget(Button.builder(Component.translatable("workbench.falconry.craft_all"),
                button -> craft(true))
                .bounds(leftPos + PANEL_X + 52, topPos + 98, PANEL_WIDTH - 52, 16).build());
    }

    /** The recipes of the current tab, in menu order. */
    private List<RecipeHolder<WorkbenchRecipe>> shown() {
        // Positions in this filtered list are not menu indexes, which is why craft() looks the
        // recipe up again in the full list.
        return menu.recipes().stream()
                .filter(holder -> holder.value().category() == category)
                .toList();
    }

    private void craft(boolean all) {
        // Clicking a craft button with nothing selected, or before the client has a game mode,
        // does nothing.
        if (selected == null || minecraft == null || minecraft.gameMode == null) {
            return;
        }
        // Returns -1 if the selected holder is no longer in the menu's list; then no click is
        // sent.
        int index = menu.recipes().indexOf(selected);
        if (index >= 0) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FalconersWorkbenchMenu.buttonFor(index, all));
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The craft state follows the synced inventory.
        boolean can = selected != null && minecraft != null && minecraft.player != null
                && selected.value().canCraft(minecraft.player);
        craftOne.active = can;
        craftAll.active = can;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Hover tooltips are drawn after super.render so they appear above the widgets and
        // background.
        renderHovered(graphics, mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        graphics.blit(TEXTURE, x, y, 0, 0, imageWidth, imageHeight);

        // Category tabs; the active one uses a different texture.
        for (WorkbenchRecipe.Category tab : WorkbenchRecipe.Category.values()) {
            int tx = x + TAB_X + tab.ordinal() * (TAB_SIZE + 2);
            int ty = y + TAB_Y;
            boolean chosen = tab == category;
            graphics.blit(TEXTURE, tx, ty, chosen ? 236 : 214, 0, TAB_SIZE, TAB_SIZE);
            graphics.renderItem(icon(tab), tx + 2, ty + 2);
        }

        // Recipe grid on the left, scrolled by whole rows.
        List<RecipeHolder<WorkbenchRecipe>> shown = shown();
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            // The first visible cell maps to row scroll of the filtered list. For example, scroll
            // 1 and i 7 give index 12, drawn in column 2 of visible row 1.
            int index = scroll * COLUMNS + i;
            int cx = x + GRID_X + (i % COLUMNS) * 18;
            int cy = y + GRID_Y + (i / COLUMNS) * 18;
            // Cells past the end of the list are left as bare background with no sprite.
            if (index >= shown.size()) {
                continue;
            }
            RecipeHolder<WorkbenchRecipe> holder = shown.get(index);
            // The selected recipe's cell uses the highlighted sprite at u 232.
            graphics.blit(TEXTURE, cx, cy, holder.equals(selected) ? 232 : 214, 20, 18, 18);
            graphics.renderItem(holder.value().result(), cx + 1, cy + 1);
            graphics.renderItemDecorations(font, holder.value().result(), cx + 1, cy + 1);
            // Recipes the player can't craft yet are dimmed.
            if (minecraft != null && minecraft.player != null
                    && !holder.value().canCraft(minecraft.player)) {
                graphics.pose().pushPose();
                // The overlay is pushed forward in depth so the shade covers the item icon that
                // was just drawn, rather than being hidden behind it.
                graphics.pose().translate(0, 0, 200);
                graphics.fill(cx + 1, cy + 1, cx + 17, cy + 17, 0x70303030);
                graphics.pose().popPose();
            }
        }
        // Counts rows beyond the four visible ones. With 23 recipes, ceil(4.6) = 5 rows gives 1
        // page; with 20 recipes there are 0 pages and no bar is drawn.
        int pages = Math.max(0, Mth.ceil(shown.size() / (float) COLUMNS) - ROWS);
        if (pages > 0) {
            // The 14 px thumb travels 72 - 14 = 58 px. At scroll 1 of 1 it sits at GRID_Y + 58,
            // flush with the grid's bottom.
            int barY = y + GRID_Y + Math.round((ROWS * 18 - 14) * (float) scroll / pages);
            // The thumb is 3 px wide, starting 1 px right of the grid's last column.
            graphics.fill(x + GRID_X + COLUMNS * 18 + 1, barY, x + GRID_X + COLUMNS * 18 + 4,
                    barY + 14, 0xFF6B5A48);
        }

        // Right panel: preview at the top, then up to four two-column ingredient entries.
        if (selected != null) {
            WorkbenchRecipe recipe = selected.value();
            graphics.renderItem(recipe.result(), x + PANEL_X + 2, y + PANEL_Y + 2);
            graphics.renderItemDecorations(font, recipe.result(), x + PANEL_X + 2, y + PANEL_Y + 2);
            // The name wraps beside the 16 px icon. Only the first two lines are drawn, so longer
            // names are cut off.
            List<FormattedCharSequence> name = font.split(recipe.result().getHoverName(), PANEL_WIDTH - 22);
            for (int line = 0; line < Math.min(2, name.size()); line++) {
                graphics.drawString(font, name.get(line), x + PANEL_X + 21, y + PANEL_Y + 2 + line * 9,
                        0x3F2E1E, false);
            }
            List<WorkbenchRecipe.Counted> ingredients = recipe.ingredients();
            // Only the first four ingredients fit, in a two-by-two layout. For example, i = 3
            // lands 51 px right and 18 px down from the first entry, at panel offset 53, 39.
            for (int i = 0; i < Math.min(4, ingredients.size()); i++) {
                WorkbenchRecipe.Counted counted = ingredients.get(i);
                int ix = x + PANEL_X + 2 + (i % 2) * 51;
                int iy = y + PANEL_Y + 21 + (i / 2) * 18;
                graphics.renderItem(cycled(counted.ingredient()), ix, iy);
                int have = minecraft != null && minecraft.player != null
                        ? WorkbenchRecipe.countIn(minecraft.player.getInventory(), counted.ingredient())
                        : 0;
                // The count is recomputed from the client's inventory copy every frame.
                boolean enough = have >= counted.count();
                // The shown amount is capped at 99 to keep the text inside its column. It is green
                // when enough is held, red otherwise.
                graphics.drawString(font, Math.min(have, 99) + "/" + counted.count(), ix + 18, iy + 4,
                        enough ? 0x2E6B1E : 0x9A2A1E, false);
            }
        } else {
            List<FormattedCharSequence> hint = font.split(Component.translatable("workbench.falconry.pick"),
                    PANEL_WIDTH - 4);
            for (int line = 0; line < hint.size(); line++) {
                graphics.drawString(font, hint.get(line), x + PANEL_X + 2, y + PANEL_Y + 4 + line * 9,
                        0x6B5A48, false);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x3F2E1E, false);
        // renderLabels draws in screen-relative coordinates, so this puts the tab's name at 120,
        // 22 inside the panel.
        graphics.drawString(font, Component.translatable(category.translationKey()), TAB_X + 112, 22,
                0x3F2E1E, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    /** Rotates the alternatives of a choice ingredient so each of them gets shown. */
    private ItemStack cycled(Ingredient ingredient) {
        ItemStack[] options = ingredient.getItems();
        // An ingredient with no matching items shows a barrier icon rather than rendering nothing.
        if (options.length == 0) {
            return new ItemStack(Items.BARRIER);
        }
        int tick = minecraft != null && minecraft.player != null ? minecraft.player.tickCount : 0;
        // The shown option advances once every 20 player ticks. For example, tick 45 with three
        // options gives (45 / 20) % 3 = 2.
        return options[(tick / 20) % options.length];
    }

    private void renderHovered(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Tooltip priority is tabs, then grid cells, then ingredient slots, then the Craft All
        // hint. The first match returns, so only one tooltip draws per frame.
        for (WorkbenchRecipe.Category tab : WorkbenchRecipe.Category.values()) {
            int tx = x + TAB_X + tab.ordinal() * (TAB_SIZE + 2);
            if (inside(mouseX, mouseY, tx, y + TAB_Y, TAB_SIZE, TAB_SIZE)) {
                graphics.renderTooltip(font, Component.translatable(tab.translationKey()), mouseX, mouseY);
                return;
            }
        }
        RecipeHolder<WorkbenchRecipe> cell = cellAt(mouseX, mouseY);
        if (cell != null) {
            graphics.renderTooltip(font, cell.value().result(), mouseX, mouseY);
            return;
        }
        if (selected != null) {
            List<WorkbenchRecipe.Counted> ingredients = selected.value().ingredients();
            for (int i = 0; i < Math.min(4, ingredients.size()); i++) {
                int ix = x + PANEL_X + 2 + (i % 2) * 51;
                int iy = y + PANEL_Y + 21 + (i / 2) * 18;
                // Reuses renderBg's ingredient positions; the hit box covers just the 16 px icon,
                // not the count text.
                if (inside(mouseX, mouseY, ix, iy, 16, 16)) {
                    graphics.renderTooltip(font, cycled(ingredients.get(i).ingredient()), mouseX, mouseY);
                    return;
                }
            }
            // The Craft All hint only appears while a recipe is selected.
            if (craftAll.isHovered()) {
                graphics.renderTooltip(font,
                        Component.translatable("workbench.falconry.craft_all.tooltip").withStyle(ChatFormatting.GRAY),
                        mouseX, mouseY);
            }
        }
    }

    @Nullable
    private RecipeHolder<WorkbenchRecipe> cellAt(double mouseX, double mouseY) {
        List<RecipeHolder<WorkbenchRecipe>> shown = shown();
        // Mirrors the grid arithmetic in renderBg; changing one without the other makes clicks and
        // drawing disagree.
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            int index = scroll * COLUMNS + i;
            int cx = leftPos + GRID_X + (i % COLUMNS) * 18;
            int cy = topPos + GRID_Y + (i / COLUMNS) * 18;
            if (index < shown.size() && inside(mouseX, mouseY, cx, cy, 18, 18)) {
                return shown.get(index);
            }
        }
        return null;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Ranges are half-open, so the pixel at x + width belongs to the next cell and no two
        // cells both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (WorkbenchRecipe.Category tab : WorkbenchRecipe.Category.values()) {
            int tx = leftPos + TAB_X + tab.ordinal() * (TAB_SIZE + 2);
            if (inside(mouseX, mouseY, tx, topPos + TAB_Y, TAB_SIZE, TAB_SIZE)) {
                // Scroll and selection refer to the old tab's list, so both are reset when the tab
                // changes.
                category = tab;
                scroll = 0;
                selected = null;
                playClick();
                return true;
            }
        }
        RecipeHolder<WorkbenchRecipe> cell = cellAt(mouseX, mouseY);
        if (cell != null) {
            selected = cell;
            playClick();
            // Shift-click selects the cell and crafts all at once; selected has just been set, so
            // craft() passes its null check.
            if (Screen.hasShiftDown()) {
                craft(true);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The 96 px wide region covers the 90 px grid plus the scrollbar strip.
        if (inside(mouseX, mouseY, leftPos + GRID_X, topPos + GRID_Y, 96, ROWS * 18)) {
            int pages = Math.max(0, Mth.ceil(shown().size() / (float) COLUMNS) - ROWS);
            // signum makes each wheel event move exactly one row whatever its magnitude. Scrolling
            // up (positive) lowers scroll, and the clamp keeps it within 0..pages.
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, pages);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void playClick() {
        if (minecraft != null) {
            // The standard UI button click at normal pitch, played locally only.
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }
}
