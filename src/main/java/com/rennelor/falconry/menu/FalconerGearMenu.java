/*
 * Lays out the gear screen as one slot list: menu slot 0 is the glove, 1 the vest, 2-11 the vest's
 * inner slots in container order, 12-38 the main inventory and 39-47 the hotbar. Because the first
 * twelve menu slots match the container's indices, quickMoveStack uses GearContainer's GLOVE, VEST
 * and VEST_START directly as menu slot numbers. Inner slots fit items only while a vest sits in
 * slot 1. Shift-click sends gear to the inventory, and sends gloves and vests to their empty
 * slots. Pocket items and bird food go into the vest, and anything else moves between the main
 * inventory and the hotbar.
 */
package com.rennelor.falconry.menu;

import com.rennelor.falconry.item.FalconerGloveItem;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The falconer's panel over the player's worn gear: glove and vest as
 * equipment slots, the vest's ten inner slots beside them (inactive while no
 * vest is worn), and the ordinary inventory and hotbar below.
 */
public class FalconerGearMenu extends AbstractContainerMenu {

    /**
     * Pixel positions of each gear slot group; pockets and game bag slots run right from their x
     * in 18-pixel steps.
     */
    public static final int GLOVE_X = 8, GLOVE_Y = 18;
    public static final int VEST_X = 8, VEST_Y = 44;
    public static final int POCKETS_X = 44, POCKETS_Y = 18;
    public static final int POUCH_X = 44, POUCH_Y = 44;
    public static final int BAG_X = 98, BAG_Y = 44;

    /**
     * Menu slot range of the player's inventory, 27 main slots plus 9 hotbar slots after the 12
     * gear slots, end exclusive.
     */
    private static final int PLAYER_START = 12;
    private static final int PLAYER_END = 48;

    private final Container gear;

    public FalconerGearMenu(int containerId, Inventory playerInventory) {
        // A plain container of the same size keeps the slot layout identical when no worn gear
        // backs the menu.
        this(containerId, playerInventory, new SimpleContainer(GearContainer.SIZE));
    }

    public FalconerGearMenu(int containerId, Inventory playerInventory, Container gear) {
        super(ModMenus.FALCONER_GEAR.get(), containerId);
        this.gear = gear;

        addSlot(new Slot(gear, GearContainer.GLOVE, GLOVE_X, GLOVE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) { return stack.getItem() instanceof FalconerGloveItem; }
            @Override
            public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(gear, GearContainer.VEST, VEST_X, VEST_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) { return stack.getItem() instanceof FalconerVestItem; }
            @Override
            public int getMaxStackSize() { return 1; }
        });
        // Places inner slot i: for example, i=3 is a pocket at x 44+3*18=98, y 18; i=6 is the
        // pouch at (44,44); i=8 is the second bag slot at x 98+1*18=116, y 44.
        for (int i = 0; i < FalconerVestItem.SIZE; i++) {
            int x, y;
            if (i < FalconerVestItem.POCKETS_END) {
                x = POCKETS_X + i * 18;
                y = POCKETS_Y;
            } else if (i == FalconerVestItem.MEAT_POUCH) {
                x = POUCH_X;
                y = POUCH_Y;
            } else {
                x = BAG_X + (i - FalconerVestItem.GAME_BAG_START) * 18;
                y = BAG_Y;
            }
            addSlot(new VestSlot(gear, i, x, y));
        }
        // Main inventory rows map to inventory indices 9-35, and the hotbar row below maps to 0-8.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    public Container gear() { return gear; }

    /** Whether the vest is equipped. */
    public boolean hasVest() {
        return gear.getItem(GearContainer.VEST).getItem() instanceof FalconerVestItem;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu over a plain container stays open without checks; one over the gear container
        // closes when its player changes or dies.
        return gear.stillValid(player) || gear instanceof SimpleContainer;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // From any gear slot, fill the inventory starting from the hotbar end, since reverse order
        // is requested.
        if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof FalconerGloveItem && !slots.get(GearContainer.GLOVE).hasItem()) {
            if (!moveItemStackTo(stack, GearContainer.GLOVE, GearContainer.GLOVE + 1, false)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof FalconerVestItem && !slots.get(GearContainer.VEST).hasItem()) {
            if (!moveItemStackTo(stack, GearContainer.VEST, GearContainer.VEST + 1, false)) return ItemStack.EMPTY;
        } else {
            // Otherwise try the vest: pocket items into inner slots 0-5, bird food into the pouch,
            // and canHold(0, ...) stands for the pocket test. With no vest or no room, the stack
            // falls through to the swap between main inventory and hotbar.
            int vestStart = GearContainer.VEST_START;
            if (!hasVest()
                    || !(FalconerVestItem.canHold(0, stack)
                            ? moveItemStackTo(stack, vestStart, vestStart + FalconerVestItem.POCKETS_END, false)
                            : FalconerVestItem.canHold(FalconerVestItem.MEAT_POUCH, stack)
                                    && moveItemStackTo(stack, vestStart + FalconerVestItem.MEAT_POUCH,
                                            vestStart + FalconerVestItem.MEAT_POUCH + 1, false))) {
                // Slots 12-38 are the main inventory and go to the hotbar; hotbar slots go back to
                // the main inventory.
                if (index < PLAYER_START + 27) {
                    if (!moveItemStackTo(stack, PLAYER_START + 27, PLAYER_END, false)) return ItemStack.EMPTY;
                } else if (!moveItemStackTo(stack, PLAYER_START, PLAYER_START + 27, false)) return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // If no item moved, an empty result tells the caller that nothing was transferred.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    /** An inner vest slot: fits only what the vest allows there and only while the vest is worn. */
    public class VestSlot extends Slot {
        public final int vestIndex;

        VestSlot(Container container, int vestIndex, int x, int y) {
            super(container, GearContainer.VEST_START + vestIndex, x, y);
            this.vestIndex = vestIndex;
        }

        /**
         * Reads the menu's vest slot each time, so all inner slots switch off as soon as the vest
         * is taken out.
         */
        public boolean isActive() { return hasVest(); }

        @Override
        public boolean mayPlace(ItemStack stack) { return isActive() && FalconerVestItem.canHold(vestIndex, stack); }

        @Override
        public boolean mayPickup(Player player) { return isActive(); }
    }
}
