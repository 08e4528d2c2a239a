package com.rennelor.falconry.item;

import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.species.BaitType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * The critter cage. Right-clicking it on a small living creature that some bait
 * type preys on captures the creature inside: the entity is stored by type id
 * plus NBT, the creature is discarded, and the cage turns into a filled cage
 * that records the matching bait.
 */
public class CritterCageItem extends Item {

    public static final String TAG_CREATURE = "Creature";
    public static final String TAG_BAIT = "Bait";

    public CritterCageItem(Properties properties) {
        super(properties);
    }

    /** The bait that lures this prey, or null if it cannot be caught (a too-large creature,
     *  or anything no bait type's prey matches). */
    @Nullable
    public static BaitType baitFor(LivingEntity entity) {
        // Either bounding-box dimension over 0.8 blocks rules the creature out before any bait is
        // consulted.
        if (entity.getBbWidth() > 0.8F || entity.getBbHeight() > 0.8F) return null;
        // Enum order decides the winner when several baits' prey accept the same creature: the
        // first match is returned.
        for (BaitType bait : BaitType.values()) {
            if (bait.prey != null && bait.prey.matches(entity)) return bait;
        }
        return null;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        BaitType bait = baitFor(target);
        // PASS leaves the click to other handlers; a creature that is no longer alive is never
        // captured.
        if (bait == null || !target.isAlive()) return InteractionResult.PASS;
        // The client only reports success; the capture itself happens on the server.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;

        CompoundTag creature = new CompoundTag();
        // saveWithoutId leaves out the entity type, so it is stored under "id" to let the creature
        // be recreated from this tag.
        creature.putString("id", EntityType.getKey(target.getType()).toString());
        target.saveWithoutId(creature);

        CompoundTag data = new CompoundTag();
        data.put(TAG_CREATURE, creature);
        data.putString(TAG_BAIT, bait.getSerializedName());
        ItemStack filled = new ItemStack(ModItems.FILLED_CRITTER_CAGE.get());
        filled.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // The cage keeps the creature's custom name.
        if (target.hasCustomName()) filled.set(DataComponents.CUSTOM_NAME, target.getCustomName());

        // Discarded only after its data has been saved above.
        target.discard();
        player.playSound(SoundEvents.CHAIN_PLACE, 0.8F, 1.4F);
        giveInPlace(player, hand, stack, filled);
        return InteractionResult.CONSUME;
    }

    /** Gives the result item: it replaces the held stack when that was the last one outside
     *  creative; otherwise one is used up (not in creative) and the result goes to the
     *  inventory, or is dropped when it does not fit. */
    public static void giveInPlace(Player player, InteractionHand hand, ItemStack stack, ItemStack result) {
        boolean creative = player.getAbilities().instabuild;
        // Outside creative, a single held cage is swapped for the result in the same hand. In
        // creative the held stack is never reduced.
        if (!creative && stack.getCount() == 1) {
            player.setItemInHand(hand, result);
        } else {
            if (!creative) stack.shrink(1);
            if (!player.getInventory().add(result)) player.drop(result, false);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.falconry.critter_cage.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
