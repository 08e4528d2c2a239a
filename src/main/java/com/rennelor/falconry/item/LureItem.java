package com.rennelor.falconry.item;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.Falconer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The swung lure, for training passes. Held in use, it circles the falconer's
 * head ({@link Falconer#lurePoint}) and the own birds nearby start passing at
 * it; let go while a bird is close to it, the bird catches it for a trick's
 * trust, otherwise it is a miss. Either way the birds go back to following.
 */
public class LureItem extends DescribedItem {

    /** Birds this close see the lure swung and come to it. */
    private static final double RANGE = 32.0;

    /** Held in use until let go; this is the longest a swing can last, in ticks. */
    private static final int USE_TICKS = 72000;

    public LureItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack lure = player.getItemInHand(hand);
        player.startUsingItem(hand);
        if (!level.isClientSide) {
            // Birds busy elsewhere (recalled, circling, on a keen-eye find, nesting, or after
            // quarry) keep to their task.
            for (RaptorEntity bird : level.getEntitiesOfClass(RaptorEntity.class,
                    player.getBoundingBox().inflate(RANGE),
                    bird -> bird.isOwnedBy(player) && bird.canHearWhistle() && bird.getTarget() == null
                            && (bird.mode() == RaptorEntity.Mode.FOLLOW || bird.mode() == RaptorEntity.Mode.STAY)
                            && bird.distanceToSqr(player) <= RANGE * RANGE)) {
                bird.startLurePass();
            }
        }
        return InteractionResultHolder.consume(lure);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_TICKS;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide || !(entity instanceof Player player)) {
            return;
        }
        // A bird on a pass may be out on its far turn, 8 blocks past the lure, so the search
        // reaches past RANGE.
        double reach = RANGE + 16.0;
        for (RaptorEntity bird : level.getEntitiesOfClass(RaptorEntity.class,
                player.getBoundingBox().inflate(reach),
                bird -> bird.isOwnedBy(player) && bird.mode() == RaptorEntity.Mode.LURE)) {
            bird.onLureReleased(player);
        }
    }
}
