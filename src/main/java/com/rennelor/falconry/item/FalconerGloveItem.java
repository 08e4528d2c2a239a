package com.rennelor.falconry.item;

import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The falconer's glove, worn on the left hand in its own gear slot. Birds are
 * carried on it, recalled to it and slipped from it.
 */
public class FalconerGloveItem extends DescribedItem {

    public FalconerGloveItem(Properties properties) {
        super(properties);
    }

    /** Right-click in hand puts it on, swapping any worn glove out to the inventory. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!level.isClientSide) {
            FalconerAccess access = Falconer.of(player);
            ItemStack old = access.falconry$getGlove();
            // Copy first, then shrink, as with the vest. A bird on the glove stays on the new one.
            access.falconry$setGlove(held.copyWithCount(1));
            held.shrink(1);
            if (held.isEmpty()) held = old;
            else if (!old.isEmpty() && !player.getInventory().add(old)) player.drop(old, false);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER, SoundSource.PLAYERS, 1.0F, 1.1F);
        }
        return InteractionResultHolder.sidedSuccess(held, level.isClientSide);
    }
}
