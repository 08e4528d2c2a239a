// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int INVENTORY_SIZE = 36;

    /** Slots 0-35: the hotbar (0-8) and the three main rows. */
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    /** Slots 36-39: feet, legs, chest, head. */
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    /** Slot 40. */
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
    /** The selected hotbar slot (0-8): the main hand. */
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** The main-hand stack. */
    public ItemStack getSelected() {
        return this.items.get(this.selected);
    }

    /** A wheel turn over the hotbar: a positive direction moves the selection one slot left, wrapping at the ends. */
    public void swapPaint(double direction) {
        this.selected = Math.floorMod(this.selected - (int) Math.signum(direction), 9);
    }

    /**
     * Adds as much of the stack as fits: first onto stacks of the same item and components (the
     * selected slot, the offhand, then slots 0-35), then into empty main slots. The stack shrinks
     * by what went in; returns whether all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        topUp(this.items, this.selected, stack);
        topUp(this.offhand, 0, stack);
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            topUp(this.items, i, stack);
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (this.items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), Math.min(getMaxStackSize(), stack.getMaxStackSize()));
                this.items.set(i, stack.split(move));
            }
        }
        return stack.isEmpty();
    }

    private void topUp(NonNullList<ItemStack> list, int index, ItemStack stack) {
        ItemStack there = list.get(index);
        if (stack.isEmpty() || there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) {
            return;
        }
        int move = Math.min(stack.getCount(), Math.min(getMaxStackSize(), there.getMaxStackSize()) - there.getCount());
        if (move > 0) {
            there.grow(move);
            stack.shrink(move);
        }
    }

    /** Drops every stack at the player and empties the inventory. */
    public void dropAll() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    list.set(i, ItemStack.EMPTY);
                    this.player.drop(stack, true);
                }
            }
        }
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The list holding container slot {@code slot}; the index within it is left in {@code local[0]}. */
    private NonNullList<ItemStack> compartment(int slot, int[] local) {
        int index = slot;
        for (NonNullList<ItemStack> list : this.compartments) {
            if (index >= 0 && index < list.size()) {
                local[0] = index;
                return list;
            }
            index -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] local = new int[1];
        NonNullList<ItemStack> list = compartment(slot, local);
        return list == null ? ItemStack.EMPTY : list.get(local[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int[] local = new int[1];
        NonNullList<ItemStack> list = compartment(slot, local);
        return list == null ? ItemStack.EMPTY : ContainerHelper.removeItem(list, local[0], amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] local = new int[1];
        NonNullList<ItemStack> list = compartment(slot, local);
        return list == null ? ItemStack.EMPTY : ContainerHelper.takeItem(list, local[0]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] local = new int[1];
        NonNullList<ItemStack> list = compartment(slot, local);
        if (list != null) {
            list.set(local[0], stack);
        }
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.EMPTY);
            }
        }
    }
}
