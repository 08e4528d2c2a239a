// Stand-in for Minecraft's net.minecraft.client.color.item.ItemColor: the tint an item's texture layer is drawn with.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    /** The ARGB tint for the stack's texture layer {@code tintIndex}. */
    int getColor(ItemStack stack, int tintIndex);
}
