// Stand-in for Minecraft's net.minecraft.world.Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to {@code amount} items out of the slot and returns them. */
    ItemStack removeItem(int slot, int amount);

    /** Empties the slot and returns what it held, without marking the container changed. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    /** The most items one slot of this container holds. */
    default int getMaxStackSize() {
        return 99;
    }

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();
}
