// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the loaded recipes of a world, looked up by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

public class RecipeManager {
    private List<RecipeHolder<?>> recipes = List.of();

    /** Replaces every loaded recipe with these (what a data reload does). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        recipes.forEach(loaded::add);
        this.recipes = List.copyOf(loaded);
    }

    /** Every loaded recipe of the type, in load order. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : this.recipes) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        return found;
    }
}
