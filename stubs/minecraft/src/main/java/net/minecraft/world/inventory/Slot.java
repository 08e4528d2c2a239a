// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: one menu slot looking into a container slot, at a GUI position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** Whether the stack may be put into this slot. */
    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    /** Whether the player may take what this slot holds. */
    public boolean mayPickup(Player player) {
        return true;
    }

    /** Whether the slot is shown and usable at all. */
    public boolean isActive() {
        return true;
    }

    public ItemStack getItem() {
        return this.container.getItem(this.slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    /** Puts the stack in the slot, as a player action. */
    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void set(ItemStack stack) {
        this.container.setItem(this.slot, stack);
        setChanged();
    }

    public void setChanged() {
        this.container.setChanged();
    }

    public int getMaxStackSize() {
        return this.container.getMaxStackSize();
    }

    /** The most of this stack's item the slot takes: the smaller of the slot's and the item's limit. */
    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Called after the player took the stack out of this slot. */
    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }
}
