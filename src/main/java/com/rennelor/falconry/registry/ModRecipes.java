/*
 * Registers the workbench recipe type and its serializer, both under the id "workbench", and lists
 * a level's workbench recipes in a stable order. workbenchRecipes reads WORKBENCH.get(), so it
 * depends on the type being registered.
 */
package com.rennelor.falconry.registry;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.crafting.WorkbenchRecipe;
import com.rennelor.falconry.platform.Services;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class ModRecipes {

	public static final Supplier<RecipeType<WorkbenchRecipe>> WORKBENCH = Services.PLATFORM.register(
			BuiltInRegistries.RECIPE_TYPE, "workbench", () -> new RecipeType<>() {
				@Override
				public String toString() {
					return Falconry.id("workbench").toString();
				}
			});

	public static final Supplier<RecipeSerializer<WorkbenchRecipe>> WORKBENCH_SERIALIZER =
			Services.PLATFORM.register(BuiltInRegistries.RECIPE_SERIALIZER, "workbench",
					() -> WorkbenchRecipe.SERIALIZER);

	private ModRecipes() {}

	/** Forces class initialisation from both loaders' entry points. */
	public static void init() {}

	/** Every workbench recipe, ordered by category and then by id. */
	public static List<RecipeHolder<WorkbenchRecipe>> workbenchRecipes(Level level) {
		// Sorts by the category's enum ordinal, then by id string: two same-category recipes
		// ending in :b and :a come out :a first. Stream.toList gives an unmodifiable list.
		return level.getRecipeManager().getAllRecipesFor(WORKBENCH.get()).stream()
				.sorted(Comparator
						.comparingInt((RecipeHolder<WorkbenchRecipe> h) -> h.value().category().ordinal())
						.thenComparing(h -> h.id().toString()))
				.toList();
	}
}
