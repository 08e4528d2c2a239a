// Stand-in for Minecraft's net.minecraft.world.SimpleContainer: a plain list of item slots.
package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a fixed list of slots but, unlike vanilla SimpleContainer, no change listeners, so
 * setChanged does nothing here where vanilla notifies each added listener.
 */
public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return this.size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < this.size ? this.items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(this.items, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(this.items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < this.size; i++) {
            this.items.set(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    /**
     * Puts a copy of the stack in: first topping up slots with the same item and components, then
     * into empty slots, a full stack at most per slot. Returns what did not fit (EMPTY when
     * everything went in).
     */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack rest = stack.copy();
        for (int i = 0; i < this.size && !rest.isEmpty(); i++) {
            ItemStack there = this.items.get(i);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, rest)) {
                int room = Math.min(getMaxStackSize(), there.getMaxStackSize()) - there.getCount();
                int move = Math.min(room, rest.getCount());
                if (move > 0) {
                    there.grow(move);
                    rest.shrink(move);
                }
            }
        }
        for (int i = 0; i < this.size && !rest.isEmpty(); i++) {
            if (this.items.get(i).isEmpty()) {
                this.items.set(i, rest.split(Math.min(getMaxStackSize(), rest.getMaxStackSize())));
            }
        }
        if (rest.getCount() != stack.getCount()) {
            setChanged();
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /** The non-empty stacks, each saved as a compound, in slot order. */
    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                list.add(stack.save(registries));
            }
        }
        return list;
    }

    /** Clears the container and adds back every stack saved in the list. */
    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compound) {
                ItemStack stack = ItemStack.parseOptional(registries, compound);
                if (!stack.isEmpty()) {
                    addItem(stack);
                }
            }
        }
    }
}
