// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents: an immutable copy of the stacks inside a container item.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** Copies of the stacks by slot, without trailing empty slots. */
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies of the given stacks, slot by slot. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int end = items.size();
        while (end > 0 && items.get(end - 1).isEmpty()) {
            end--;
        }
        if (end == 0) {
            return EMPTY;
        }
        List<ItemStack> copies = new ArrayList<>(end);
        for (int i = 0; i < end; i++) {
            copies.add(items.get(i).copy());
        }
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** Fills {@code list} with copies of the stored stacks (slot for slot); other slots become empty. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, i < this.items.size() ? this.items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    /**
     * The saved form: a list of {slot, item} for each non-empty slot. Stacks find their items
     * through BuiltInRegistries, so no registry lookup is passed down (null).
     */
    public Tag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < this.items.size(); i++) {
            ItemStack stack = this.items.get(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putInt("slot", i);
                entry.put("item", stack.saveOptional(null));
                list.add(entry);
            }
        }
        return list;
    }

    public static ItemContainerContents load(Tag tag) {
        List<ItemStack> items = new ArrayList<>();
        if (tag instanceof ListTag list) {
            for (Tag element : list) {
                if (element instanceof CompoundTag entry && entry.getInt("slot") >= 0) {
                    int slot = entry.getInt("slot");
                    while (items.size() <= slot) {
                        items.add(ItemStack.EMPTY);
                    }
                    items.set(slot, ItemStack.parseOptional(null, entry.getCompound("item")));
                }
            }
        }
        return fromItems(items);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != this.items.size()) {
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            ItemStack a = this.items.get(i);
            ItemStack b = contents.items.get(i);
            if (a.getCount() != b.getCount() || !ItemStack.isSameItemSameComponents(a, b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (ItemStack stack : this.items) {
            hash = 31 * hash + stack.getItem().hashCode() * 31 + stack.getCount();
        }
        return hash;
    }
}
