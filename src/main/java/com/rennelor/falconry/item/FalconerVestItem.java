package com.rennelor.falconry.item;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;
import com.rennelor.falconry.menu.GearContainer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * The falconer's vest. Worn, it holds six small pockets, one meat pouch and a
 * game bag. Its stacks ride inside the vest's container component.
 *
 * <p>Slot layout of the vest's inner contents: 0-5 pockets ({@link #POCKET_ITEMS}),
 * 6 the meat pouch ({@link RaptorEntity#isBirdFood} only), 7-9 the game bag.
 */
public class FalconerVestItem extends Item {

    /**
     * Inner layout: pockets 0-5, meat pouch 6, game bag 7-9. SIZE must cover the last bag slot.
     */
    public static final int SIZE = 10;
    public static final int POCKETS_END = 6;
    public static final int MEAT_POUCH = 6;
    public static final int GAME_BAG_START = 7;

    public static final TagKey<Item> POCKET_ITEMS = TagKey.create(Registries.ITEM, Falconry.id("vest_pocket_items"));

    public FalconerVestItem(Properties properties) {
        super(properties);
    }

    /** Right-click in hand equips it straight into the vest slot, swapping any vest in the way out to the inventory. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!level.isClientSide) {
            FalconerAccess access = Falconer.of(player);
            ItemStack old = access.falconry$getVest();
            // Copy first, then shrink. Shrinking first would equip a count one too low, and from a
            // stack only one vest is worn.
            access.falconry$setVest(held.copyWithCount(1));
            held.shrink(1);
            // The displaced vest takes the emptied hand, as the game's armour swap does; else it
            // goes to the inventory, or is dropped at the player when the inventory is full.
            if (held.isEmpty()) held = old;
            else if (!old.isEmpty() && !player.getInventory().add(old)) player.drop(old, false);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER, SoundSource.PLAYERS, 1.0F, 0.9F);
        }
        // Hands back the already shrunk stack, or the displaced vest when it was the last vest.
        return InteractionResultHolder.sidedSuccess(held, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.falconry.falconer_vest.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /** Whether the vest's inner slot {@code index} accepts the given stack. */
    public static boolean canHold(int index, ItemStack stack) {
        // Game bag slots (7 and up) accept nothing by hand, so they fill only through
        // addToGameBag.
        if (index < POCKETS_END) return stack.is(POCKET_ITEMS);
        if (index == MEAT_POUCH) return RaptorEntity.isBirdFood(stack);
        return false;
    }

    /** A mutable copy of the vest's inner contents (10 slots). */
    public static NonNullList<ItemStack> contents(ItemStack vest) {
        NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        // A vest without the component yields ten empty slots.
        vest.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        return items;
    }

    /** Writes the inner contents back into the vest's container component. */
    public static void setContents(ItemStack vest, List<ItemStack> items) {
        vest.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    /** Whether any stack in the vest satisfies the predicate. */
    public static boolean contains(ItemStack vest, Predicate<ItemStack> test) {
        // Anything that is not a vest holds nothing.
        if (!(vest.getItem() instanceof FalconerVestItem)) return false;
        for (ItemStack stack : contents(vest)) {
            if (!stack.isEmpty() && test.test(stack)) return true;
        }
        return false;
    }

    /** Stows {@code stack} in the game bag: into the open gear menu's container if one
     *  is open, otherwise straight onto the worn vest's component. Returns whatever did
     *  not fit. */
    public static ItemStack addToGameBag(Player player, ItemStack stack) {
        // While the gear menu is open its container holds the live copy and rewrites the vest on
        // every change. An edit made straight to the component would be overwritten.
        GearContainer open = GearContainer.openFor(player);
        if (open != null) return open.addToGameBag(stack);
        ItemStack vest = Falconer.vest(player);
        if (!(vest.getItem() instanceof FalconerVestItem) || stack.isEmpty()) return stack;

        NonNullList<ItemStack> items = contents(vest);
        // The caller's stack is never modified; whatever did not fit comes back as the remainder.
        ItemStack rest = stack.copy();
        for (int i = GAME_BAG_START; i < SIZE && !rest.isEmpty(); i++) {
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
        // The counts differ only if something moved, because rest started as a copy of stack. The
        // worn vest is replaced by an updated copy, not edited in place.
        if (rest.getCount() != stack.getCount()) {
            ItemStack updated = vest.copy();
            setContents(updated, items);
            Falconer.of(player).falconry$setVest(updated);
        }
        return rest;
    }

    /** Pulls one food item out of the meat pouch. */
    public static ItemStack takeFromMeatPouch(Player player) {
        GearContainer open = GearContainer.openFor(player);
        if (open != null) return open.takeFromMeatPouch();
        ItemStack vest = Falconer.vest(player);
        if (!(vest.getItem() instanceof FalconerVestItem)) return ItemStack.EMPTY;
        NonNullList<ItemStack> items = contents(vest);
        ItemStack pouch = items.get(MEAT_POUCH);
        if (pouch.isEmpty()) return ItemStack.EMPTY;
        // An empty pouch returns EMPTY with no write. Otherwise one item is taken and the reduced
        // pouch is written onto a fresh copy of the vest.
        ItemStack one = pouch.split(1);
        ItemStack updated = vest.copy();
        setContents(updated, items);
        Falconer.of(player).falconry$setVest(updated);
        return one;
    }
}
