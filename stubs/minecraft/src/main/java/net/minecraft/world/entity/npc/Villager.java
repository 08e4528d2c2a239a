// Stand-in for Minecraft's net.minecraft.world.entity.npc.Villager: a villager who trades with players from its list of offers.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** No professions or trade screen here: the offers are whatever was put in the list, and a trade starts on a right click. */
public class Villager extends AgeableMob {
    private final MerchantOffers offers = new MerchantOffers();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** The trades on offer; a villager without any does not trade. */
    public MerchantOffers getOffers() {
        return this.offers;
    }

    /** A right click starts trading with a grown villager that has offers. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isBaby() || this.offers.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide) {
            startTrading(player);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    private void startTrading(Player player) {
        updateSpecialPrices(player);
    }

    /** Sets this customer's prices, starting from the base costs (the stand-in keeps no reputation or gossip). */
    private void updateSpecialPrices(Player player) {
        for (MerchantOffer offer : this.offers) {
            offer.resetSpecialPriceDiff();
        }
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return getType().create(level) instanceof Villager child ? child : null;
    }
}
