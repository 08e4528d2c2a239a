// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType: a registered kind of recipe (crafting, smelting, a mod's own).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
}
