// Stand-in for Minecraft's net.minecraft.world.item.ItemLike: anything that stands for an item.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
