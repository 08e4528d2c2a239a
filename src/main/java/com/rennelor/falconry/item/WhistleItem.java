package com.rennelor.falconry.item;

import com.rennelor.falconry.falconer.Falconer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The falconer's whistle. Blown (used, or the whistle key while it is anywhere
 * in the inventory or a vest pocket), it calls every own bird in earshot back
 * to the glove; see {@link Falconer#whistleFromAnywhere}.
 */
public class WhistleItem extends DescribedItem {

    public WhistleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The held whistle is found like any other, so using it is the same as the key.
        if (player instanceof ServerPlayer serverPlayer) {
            Falconer.whistleFromAnywhere(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
