// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: an open menu, a list of slots over containers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("This menu has no type");
        }
        return this.menuType;
    }

    protected Slot addSlot(Slot slot) {
        this.slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return this.slots.get(index);
    }

    /** Shift-click: moves the stack in slot {@code index} elsewhere; returns what moved, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A button in the menu's screen was pressed; returns whether the menu handled it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Would send changed slots to the client; there is no client here. */
    public void broadcastChanges() {
    }

    /**
     * Moves as much of {@code stack} as fits into the slots {@code start} (inclusive) to {@code end}
     * (exclusive), from the end backwards when {@code fromEnd}: first onto stacks of the same item
     * and components, then into the first empty slot that accepts it. Shrinks {@code stack} by what
     * moved and returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean fromEnd) {
        boolean moved = false;
        int step = fromEnd ? -1 : 1;
        int first = fromEnd ? end - 1 : start;
        for (int i = first; i >= start && i < end && !stack.isEmpty(); i += step) {
            Slot slot = this.slots.get(i);
            ItemStack there = slot.getItem();
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && slot.mayPlace(stack)) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                if (move > 0) {
                    there.grow(move);
                    stack.shrink(move);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int i = first; i >= start && i < end && !stack.isEmpty(); i += step) {
            Slot slot = this.slots.get(i);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }
}
