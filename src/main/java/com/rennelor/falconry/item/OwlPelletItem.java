package com.rennelor.falconry.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * An owl pellet, left at the nest by an owl: the fur and bones of its prey,
 * coughed up. Pulled apart (used), it gives up the bones inside.
 */
public class OwlPelletItem extends DescribedItem {

    public OwlPelletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack pellet = player.getItemInHand(hand);
        if (!level.isClientSide) {
            // One or two bones per pellet, rolled on the server.
            ItemStack bones = new ItemStack(Items.BONE, 1 + level.getRandom().nextInt(2));
            if (!player.getInventory().add(bones)) player.drop(bones, false);
            // Creative players keep the pellet.
            if (!player.getAbilities().instabuild) pellet.shrink(1);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SAND_BREAK, SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        return InteractionResultHolder.sidedSuccess(pellet, level.isClientSide);
    }
}
