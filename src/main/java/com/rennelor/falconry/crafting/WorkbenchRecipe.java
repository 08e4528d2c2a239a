/*
 * Defines a workbench recipe made of a category, a list of ingredient entries with counts, and a
 * result stack, read from data files through CODEC and sent to clients through STREAM_CODEC, both
 * exposed by SERIALIZER. Crafting does not go through container matching. Both canCraft and craft
 * call plan, which works out how many items to take from each slot of the player's inventory, and
 * craft then removes exactly those amounts before handing out a copy of the result. Creative
 * players (instabuild) skip planning and consumption.
 */
package com.rennelor.falconry.crafting;

import com.rennelor.falconry.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A recipe for the mod's own Workbench (not a vanilla crafting-table recipe).
 */
public class WorkbenchRecipe implements Recipe<RecipeInput> {

    /**
     * The serialized name is what data files and translation keys use. The network form sends the
     * ordinal instead, so the order of these constants is part of the wire format: DECOR travels
     * as 3.
     */
    public enum Category implements StringRepresentable {
        GEAR("gear"),
        TRAPPING("trapping"),
        ENCLOSURE("enclosure"),
        DECOR("decor"),
        MATERIALS("materials");

        public static final Codec<Category> CODEC = StringRepresentable.fromEnum(Category::values);
        /**
         * The index is looked up directly in values(), so an index outside 0 to 4 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Category> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.cast().map(i -> values()[i], Category::ordinal);

        private final String name;

        Category(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * GEAR gives "workbench.falconry.category.gear".
         */
        public String translationKey() {
            return "workbench.falconry.category." + name;
        }
    }

    /**
     * In data files the ingredient must be non-empty, and count may be left out, in which case it
     * defaults to 1.
     */
    public record Counted(Ingredient ingredient, int count) {
        public static final Codec<Counted> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(Counted::ingredient),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Counted::count)
        ).apply(instance, Counted::new));

        /**
         * Sends the ingredient contents first, then the count as a VAR_INT, and reads them back in
         * the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Counted> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, Counted::ingredient,
                ByteBufCodecs.VAR_INT, Counted::count,
                Counted::new
        );
    }

    /**
     * Expects the JSON fields "category", "ingredients" and "result". The result goes through
     * ItemStack.STRICT_CODEC.
     */
    public static final MapCodec<WorkbenchRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Category.CODEC.fieldOf("category").forGetter(WorkbenchRecipe::category),
            Counted.CODEC.listOf().fieldOf("ingredients").forGetter(WorkbenchRecipe::ingredients),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(instance, WorkbenchRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkbenchRecipe> STREAM_CODEC = StreamCodec.composite(
            Category.STREAM_CODEC, WorkbenchRecipe::category,
            Counted.STREAM_CODEC.apply(ByteBufCodecs.list()), WorkbenchRecipe::ingredients,
            ItemStack.STREAM_CODEC, r -> r.result,
            WorkbenchRecipe::new
    );

    public static final RecipeSerializer<WorkbenchRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public MapCodec<WorkbenchRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, WorkbenchRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    };

    private final Category category;
    private final List<Counted> ingredients;
    private final ItemStack result;

    public WorkbenchRecipe(Category category, List<Counted> ingredients, ItemStack result) {
        this.category = category;
        // The unmodifiable copy keeps later changes to the caller's list out of the recipe. It
        // throws NullPointerException if any entry is null.
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    public Category category() {
        return category;
    }

    public List<Counted> ingredients() {
        return ingredients;
    }

    public ItemStack result() {
        return result;
    }

    /**
     * Per-slot amounts this recipe would consume, or null when the player's
     * inventory can't cover it. Takes greedily from the first matching slots.
     */
    private int[] plan(Inventory inventory) {
        // left holds what is still unclaimed in each slot, so two entries matching the same item
        // cannot both count the same items. For example, with one slot of 5 sticks and two entries
        // of 3 sticks each, the first entry takes 3 and leaves 2. The second takes those 2 and
        // must find 1 more in a later slot, or plan returns null.
        int[] left = new int[inventory.getContainerSize()];
        for (int i = 0; i < left.length; i++) {
            left[i] = inventory.getItem(i).getCount();
        }
        int[] used = new int[left.length];
        for (Counted needed : ingredients) {
            int remaining = needed.count();
            for (int i = 0; i < left.length && remaining > 0; i++) {
                ItemStack stack = inventory.getItem(i);
                // Slots that are empty or already drained by an earlier entry are skipped.
                if (left[i] > 0 && needed.ingredient().test(stack)) {
                    int take = Math.min(left[i], remaining);
                    left[i] -= take;
                    used[i] += take;
                    remaining -= take;
                }
            }
            // Stops at the first entry that cannot be covered. An empty ingredient list yields an
            // all-zero array, so such a recipe always crafts.
            if (remaining > 0) {
                return null;
            }
        }
        return used;
    }

    /** Total count of the items in the inventory that match the ingredient. */
    public static int countIn(Inventory inventory, Ingredient ingredient) {
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ingredient.test(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public boolean canCraft(Player player) {
        // Creative mode returns true before any planning happens.
        return player.getAbilities().instabuild || plan(player.getInventory()) != null;
    }

    /**
     * Consumes the ingredients (not in creative) and gives the result, dropping
     * it if the inventory is full. Plans again here instead of trusting an
     * earlier canCraft check.
     */
    public boolean craft(Player player) {
        Inventory inventory = player.getInventory();
        if (!player.getAbilities().instabuild) {
            int[] used = plan(inventory);
            if (used == null) {
                return false;
            }
            // Removes exactly the planned amount from each slot and leaves slots with a zero entry
            // untouched.
            for (int i = 0; i < used.length; i++) {
                if (used[i] > 0) {
                    inventory.removeItem(i, used[i]);
                }
            }
        }
        // Copies the result so the stored stack is never handed to the player and changed.
        ItemStack made = result.copy();
        // When add reports failure, the stack is dropped at the player instead.
        if (!inventory.add(made)) {
            player.drop(made, false);
        }
        return true;
    }

    // Never matched by a crafting container; crafting goes through craft(Player).
    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Returning false keeps vanilla crafting containers from ever matching this recipe.
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself rather than a copy, so callers must not modify it.
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Counts are dropped here: each entry contributes its ingredient exactly once.
        List<Ingredient> list = new ArrayList<>();
        ingredients.forEach(c -> list.add(c.ingredient()));
        return NonNullList.of(Ingredient.EMPTY, list.toArray(new Ingredient[0]));
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.WORKBENCH_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.WORKBENCH.get();
    }
}
