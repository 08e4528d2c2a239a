// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer: one villager trade, with a price adjustment.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private int specialPriceDiff;

    public MerchantOffer(ItemStack baseCostA, ItemStack result) {
        this.baseCostA = baseCostA;
    }

    /** The first cost before any price adjustment. */
    public ItemStack getBaseCostA() {
        return this.baseCostA;
    }

    /** The first cost as paid: the base count plus the special price difference, kept within 1 and the stack size. */
    public ItemStack getCostA() {
        int count = this.baseCostA.getCount() + this.specialPriceDiff;
        return this.baseCostA.copyWithCount(Math.max(1, Math.min(count, this.baseCostA.getMaxStackSize())));
    }

    /** Back to the base price, before a customer's adjustments are added. */
    public void resetSpecialPriceDiff() {
        this.specialPriceDiff = 0;
    }

    /** Adds to the price difference (negative makes the trade cheaper). */
    public void addToSpecialPriceDiff(int add) {
        this.specialPriceDiff += add;
    }
}
