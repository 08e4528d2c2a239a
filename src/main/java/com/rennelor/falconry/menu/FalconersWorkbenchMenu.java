package com.rennelor.falconry.menu;

import com.rennelor.falconry.block.FalconersWorkbenchBlock;
import com.rennelor.falconry.crafting.WorkbenchRecipe;
import com.rennelor.falconry.registry.ModMenus;
import com.rennelor.falconry.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The falconer's workbench: every {@code falconry:workbench} recipe, crafted
 * straight from the player's inventory, plus the inventory and hotbar.
 *
 * <p>The screen only picks a recipe. A craft arrives as a menu button click
 * whose id is {@link #buttonFor} the recipe's place in {@link #recipes()}, so
 * both sides must list the recipes in the same order; the server then crafts
 * through {@link WorkbenchRecipe#craft}.
 */
public class FalconersWorkbenchMenu extends AbstractContainerMenu {

    /**
     * Top-left of the main inventory in GUI pixels, below the screen's inventory label. Slots sit
     * 18 pixels apart; the hotbar is 58 pixels below the first row.
     */
    private static final int INVENTORY_X = 26, INVENTORY_Y = 127;

    /**
     * Most crafts a single "craft all" makes. It stops earlier when the ingredients run out, but
     * a creative player (or a recipe of zero-count ingredients) never runs out.
     */
    private static final int MAX_CRAFT_ALL = 64;

    /** Menu slots: 0-26 main inventory, 27-35 hotbar. */
    private static final int HOTBAR_START = 27;
    private static final int SLOT_END = 36;

    /** Within this distance of the bench's centre the menu stays open (squared: 8 blocks). */
    private static final double REACH_SQR = 64.0;

    private final List<RecipeHolder<WorkbenchRecipe>> recipes;
    /** The bench on the server; null on the client, which leaves closing to the server. */
    @Nullable
    private final BlockPos bench;

    public FalconersWorkbenchMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null);
    }

    public FalconersWorkbenchMenu(int containerId, Inventory playerInventory, @Nullable BlockPos bench) {
        super(ModMenus.FALCONERS_WORKBENCH.get(), containerId);
        // Taken once, in the shared order, so a button id means the same recipe on both sides for
        // as long as the menu is open.
        this.recipes = ModRecipes.workbenchRecipes(playerInventory.player.level());
        this.bench = bench == null ? null : bench.immutable();
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));
    }

    /** Every workbench recipe, by category and then id ({@link ModRecipes#workbenchRecipes}). */
    public List<RecipeHolder<WorkbenchRecipe>> recipes() {
        return recipes;
    }

    /**
     * The button id for crafting the recipe at {@code index} of {@link #recipes()}: even ids craft
     * one, odd ids craft all. For example, index 3 gives 6, or 7 for all.
     */
    public static int buttonFor(int index, boolean all) {
        return index * 2 + (all ? 1 : 0);
    }

    /** A craft request from the screen: one craft, or as many as the inventory allows. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        int index = id / 2;
        // Negative ids and ids past the list are refused.
        if (id < 0 || index >= recipes.size()) {
            return false;
        }
        WorkbenchRecipe recipe = recipes.get(index).value();
        if (!recipe.craft(player)) {
            return false;
        }
        if (id % 2 == 1) {
            // The first craft above counts toward the cap; craft returns false once the inventory
            // no longer covers the recipe.
            int made = 1;
            while (made < MAX_CRAFT_ALL && recipe.craft(player)) {
                made++;
            }
        }
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        if (bench == null) {
            return true;
        }
        return player.level().getBlockState(bench).getBlock() instanceof FalconersWorkbenchBlock
                && player.position().distanceToSqr(Vec3.atCenterOf(bench)) <= REACH_SQR;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The main inventory moves to the hotbar and the hotbar to the main inventory.
        if (index < HOTBAR_START) {
            if (!moveItemStackTo(stack, HOTBAR_START, SLOT_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, HOTBAR_START, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the caller's repeated quick-move.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
