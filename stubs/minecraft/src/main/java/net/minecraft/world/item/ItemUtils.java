// Stand-in for Minecraft's net.minecraft.world.item.ItemUtils: helpers for turning a held item into another (an empty bucket into a full one).
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * What the hand holds after one {@code held} item was turned into {@code result}. Outside
     * creative one held item is used up: the result replaces a used-up stack, otherwise it goes
     * to the inventory (dropped when full). In creative nothing is used up and the result is
     * added only when the inventory has none of that item yet.
     */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        Inventory inventory = player.getInventory();
        if (player.getAbilities().instabuild) {
            boolean has = false;
            for (int i = 0; i < inventory.getContainerSize() && !has; i++) {
                has = ItemStack.isSameItemSameComponents(inventory.getItem(i), result);
            }
            if (!has) {
                inventory.add(result);
            }
            return held;
        }
        held.shrink(1);
        if (held.isEmpty()) {
            return result;
        }
        if (!inventory.add(result)) {
            player.drop(result, false);
        }
        return held;
    }
}
