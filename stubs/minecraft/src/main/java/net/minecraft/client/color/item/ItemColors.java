// Stand-in for Minecraft's net.minecraft.client.color.item.ItemColors: the tint function registered for each item.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;

public class ItemColors {
    /** What getColor answers for an item with no tint function: draw untinted. */
    private static final int NO_TINT = -1;

    private final Map<Item, ItemColor> colors = new HashMap<>();

    /** Tints the items with the function, replacing any earlier one. */
    public void register(ItemColor color, ItemLike... items) {
        for (ItemLike item : items) {
            this.colors.put(item.asItem(), color);
        }
    }

    /** The stack's tint for the texture layer, or -1 (untinted) when its item has no function. */
    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor color = this.colors.get(stack.getItem());
        return color == null ? NO_TINT : color.getColor(stack, tintIndex);
    }
}
