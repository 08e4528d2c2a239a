package com.rennelor.falconry.menu;

import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;
import com.rennelor.falconry.item.FalconerVestItem;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The falconer gear panel's backing store: the glove and the vest as equipment
 * slots plus the vest's ten inner slots, all backed by the player's worn gear.
 * The inner state lives in the vest's container component.
 *
 * <p>The container loads itself from the worn gear when created and writes the
 * glove, the vest and its contents back on every change.
 */
public class GearContainer implements Container {

    /**
     * Indices match the menu's first twelve slots: glove 0, vest 1, inner vest slots 2-11.
     */
    public static final int GLOVE = 0;
    public static final int VEST = 1;
    public static final int VEST_START = 2;
    public static final int SIZE = VEST_START + FalconerVestItem.SIZE;

    private final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public GearContainer(Player player) {
        this.player = player;
        FalconerAccess access = Falconer.of(player);
        // Works on copies; the worn gear changes only when setChanged writes these back.
        items.set(GLOVE, access.falconry$getGlove().copy());
        items.set(VEST, access.falconry$getVest().copy());
        loadVestContents();
    }

    /** The container of the player's open gear menu, or null when none is open. */
    @Nullable
    public static GearContainer openFor(Player player) {
        // Only a gear menu built over a GearContainer counts. One backed by a plain container
        // returns null.
        if (player.containerMenu instanceof FalconerGearMenu menu && menu.gear() instanceof GearContainer gear) {
            return gear;
        }
        return null;
    }

    private boolean hasVest() {
        return items.get(VEST).getItem() instanceof FalconerVestItem;
    }

    private void loadVestContents() {
        // Without a vest, the inner slots are reset to empty.
        NonNullList<ItemStack> contents = hasVest()
                ? FalconerVestItem.contents(items.get(VEST))
                : NonNullList.<ItemStack>withSize(FalconerVestItem.SIZE, ItemStack.EMPTY);
        for (int i = 0; i < FalconerVestItem.SIZE; i++) {
            items.set(VEST_START + i, contents.get(i));
        }
    }

    private void writeVestContents() {
        // With no vest there is nowhere to write. The inner slots are empty then, because
        // loadVestContents cleared them.
        if (hasVest()) {
            FalconerVestItem.setContents(items.get(VEST), items.subList(VEST_START, VEST_START + FalconerVestItem.SIZE));
        }
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot == VEST) {
            // A partial pull from the vest stack must carry the current inner contents.
            writeVestContents();
            ItemStack vest = ContainerHelper.removeItem(items, slot, amount);
            // Refreshes the inner slots from what remains in the vest slot, which is empty after a
            // full removal.
            loadVestContents();
            setChanged();
            return vest;
        }
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot == VEST) {
            // The vest leaves carrying its current inner contents, as in removeItem.
            writeVestContents();
            ItemStack vest = ContainerHelper.takeItem(items, slot);
            loadVestContents();
            return vest;
        }
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // A newly placed vest brings its own contents into the inner slots. The previous vest
        // already holds its contents from earlier setChanged calls.
        if (slot == VEST) loadVestContents();
        setChanged();
    }

    @Override
    public void setChanged() {
        // The inner slots are written into the vest stack first, so the copy handed to the player
        // includes them.
        writeVestContents();
        FalconerAccess access = Falconer.of(player);
        access.falconry$setGlove(items.get(GLOVE).copy());
        access.falconry$setVest(items.get(VEST).copy());
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }

    @Override
    public void clearContent() {
        // Clearing also empties the vest slot, so no inner contents are written back.
        items.clear();
        setChanged();
    }

    /** Stows a stack in the game bag slots (9-11): each slot in turn takes the rest when
     *  empty or tops up when it holds the same item. Returns the remainder. */
    public ItemStack addToGameBag(ItemStack stack) {
        if (!hasVest()) return stack;
        ItemStack rest = stack.copy();
        // Container slots 9-11 (2 + 7 up to SIZE). An empty slot takes the whole remainder.
        for (int i = VEST_START + FalconerVestItem.GAME_BAG_START; i < SIZE && !rest.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (slot.isEmpty()) {
                items.set(i, rest);
                rest = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(slot, rest) && slot.getCount() < slot.getMaxStackSize()) {
                int move = Math.min(rest.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                rest.shrink(move);
            }
        }
        // Writes back even when nothing fit.
        setChanged();
        return rest;
    }

    /** Pulls one item out of the meat pouch slot. */
    public ItemStack takeFromMeatPouch() {
        int slot = VEST_START + FalconerVestItem.MEAT_POUCH;
        if (!hasVest() || items.get(slot).isEmpty()) return ItemStack.EMPTY;
        // split reduces the pouch stack in place before it is written back.
        ItemStack one = items.get(slot).split(1);
        setChanged();
        return one;
    }
}
