/*
 * Puts the player's own raptor into a crate item when the player right-clicks it, unless the bird
 * is snagged. The bird's type id and NBT go under the Bird key of the crate's custom data, and the
 * crate is named after the bird. The bird is then removed from the world, and the crate is handed
 * over by the critter cage's giving rules. The client only reports success; the server does all of
 * the work.
 */
package com.rennelor.falconry.item;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.registry.ModItems;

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

/**
 * Crate for moving a bird of prey wholesale: right-click on one of your own
 * birds that is not snagged to store it whole in an occupied crate. The bird
 * rides in on {@link DataComponents#CUSTOM_DATA}.
 */
public class TransportCrateItem extends Item {

    /** {@link CustomData} key under which the stored bird rides in the occupied crate. */
    public static final String TAG_BIRD = "Bird";

    public TransportCrateItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
            InteractionHand hand) {
        // PASS leaves the click to other interactions for any entity that is not a raptor, is
        // someone else's bird, or is snagged.
        if (!(target instanceof RaptorEntity bird) || !bird.isOwnedBy(player) || bird.isSnagged()) {
            return InteractionResult.PASS;
        }
        if (player.level().isClientSide) return InteractionResult.SUCCESS;

        // Called before saving, so whatever state it sets is part of the stored NBT.
        bird.prepareForGlove();
        CompoundTag saved = new CompoundTag();
        // saveWithoutId writes no type id, so the id goes in first under "id" so the tag can tell
        // what entity to rebuild.
        saved.putString("id", EntityType.getKey(bird.getType()).toString());
        bird.saveWithoutId(saved);

        CompoundTag data = new CompoundTag();
        data.put(TAG_BIRD, saved);
        ItemStack crate = new ItemStack(ModItems.OCCUPIED_TRANSPORT_CRATE.get());
        crate.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // Italics are switched off so the custom name looks like an ordinary item name rather than
        // a renamed one.
        crate.set(DataComponents.CUSTOM_NAME, Component.translatable("item.falconry.occupied_transport_crate.named",
                bird.getDisplayName()).withStyle(style -> style.withItalic(false)));

        // Discarded only after its data is saved into the crate, so the bird is never lost between
        // the two steps.
        bird.discard();
        player.playSound(SoundEvents.WOOD_PLACE, 0.8F, 1.0F);
        // Replaces the last crate in hand outside creative; otherwise one crate is used up and the
        // occupied crate goes to the inventory or is dropped.
        CritterCageItem.giveInPlace(player, hand, stack, crate);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.falconry.transport_crate.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
