// Stand-in for Minecraft's net.minecraft.world.ContainerHelper: slot helpers over a plain list of stacks.
package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Splits up to {@code amount} items off the stack in {@code slot}; EMPTY for a bad slot or amount. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0 || items.get(slot).isEmpty()) {
            return ItemStack.EMPTY;
        }
        return items.get(slot).split(amount);
    }

    /** Empties {@code slot} and returns what it held; EMPTY for a bad slot. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }
        return items.set(slot, ItemStack.EMPTY);
    }
}
