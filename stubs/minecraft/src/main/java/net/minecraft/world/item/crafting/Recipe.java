// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: a recipe matched against an input, giving a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    /** A fresh result stack for this input. */
    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    /** The result shown for the recipe; not to be modified. */
    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.of(Ingredient.EMPTY);
    }

    /** Special recipes are left out of the recipe book. */
    default boolean isSpecial() {
        return false;
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
