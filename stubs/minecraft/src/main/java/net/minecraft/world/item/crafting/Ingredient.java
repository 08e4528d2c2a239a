// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: a test for recipe inputs, by item or item tag.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tests a stack's item against a list of item and tag entries, read from and written to JSON
 * through CODEC_NONEMPTY; CONTENTS_STREAM_CODEC sends the stacks that getItems resolves, so a
 * decoded ingredient holds item entries only and no tags.
 */
public final class Ingredient implements Predicate<ItemStack> {
    /** Matches only an empty stack. */
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /**
     * A non-empty ingredient in JSON: {"item": "ns:id"}, {"tag": "ns:tag"}, or a non-empty list of
     * those (matching any of them).
     */
    public static final Codec<Ingredient> CODEC_NONEMPTY = new Codec<>() {
        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<List<T>> list = ops.getList(input);
            List<T> entries = list.isSuccess() ? list.getOrThrow() : List.of(input);
            if (entries.isEmpty()) {
                return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            }
            List<Value> values = new ArrayList<>();
            for (T entry : entries) {
                DataResult<Value> value = parseValue(ops, entry);
                if (value.isError()) {
                    return value.map(v -> EMPTY);
                }
                values.add(value.getOrThrow());
            }
            return DataResult.success(new Ingredient(values));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
            if (ingredient.values.isEmpty()) {
                return DataResult.error(() -> "Cannot encode an empty ingredient");
            }
            List<T> entries = new ArrayList<>();
            for (Value value : ingredient.values) {
                Map<String, T> map = new LinkedHashMap<>();
                if (value instanceof ItemValue item) {
                    map.put("item", ops.createString(BuiltInRegistries.ITEM.getKey(item.item()).toString()));
                } else if (value instanceof TagValue tag) {
                    map.put("tag", ops.createString(tag.tag().location().toString()));
                }
                entries.add(ops.createMap(map));
            }
            return DataResult.success(entries.size() == 1 ? entries.get(0) : ops.createList(entries));
        }
    };

    /** The ingredient as the list of item stacks it matches (a tag goes over as its current items). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buffer) {
            int size = ByteBufCodecs.VAR_INT.decode(buffer);
            List<Value> values = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Only the item of each decoded stack is kept, so its count and components are
                // dropped, unlike Minecraft's Ingredient, whose decoded entries keep the whole
                // stack.
                values.add(new ItemValue(ItemStack.STREAM_CODEC.decode(buffer).getItem()));
            }
            return new Ingredient(values);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, Ingredient ingredient) {
            ItemStack[] items = ingredient.getItems();
            ByteBufCodecs.VAR_INT.encode(buffer, items.length);
            for (ItemStack stack : items) {
                ItemStack.STREAM_CODEC.encode(buffer, stack);
            }
        }
    };

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    /** Whether the stack's item is one this ingredient accepts (components are not looked at). */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (this.values.isEmpty()) {
            return stack.isEmpty();
        }
        for (Value value : this.values) {
            if (value instanceof ItemValue item ? stack.is(item.item()) : !stack.isEmpty() && stack.is(((TagValue) value).tag())) {
                return true;
            }
        }
        return false;
    }

    /** One stack of each item this ingredient accepts, tags resolved against the item registry. */
    public ItemStack[] getItems() {
        // Built anew on every call, unlike Minecraft's Ingredient, which resolves the array once
        // and hands back that same array afterwards.
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : this.values) {
            if (value instanceof ItemValue item) {
                stacks.add(new ItemStack(item.item()));
            } else {
                TagKey<Item> tag = ((TagValue) value).tag();
                Item air = Items.AIR;
                for (Item item : BuiltInRegistries.ITEM) {
                    if (item != air && BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag)) {
                        stacks.add(new ItemStack(item));
                    }
                }
            }
        }
        return stacks.toArray(new ItemStack[0]);
    }

    private static <T> DataResult<Value> parseValue(DynamicOps<T> ops, T entry) {
        return ops.getMap(entry).flatMap(map -> {
            if (map.containsKey("item") == map.containsKey("tag")) {
                return DataResult.error(() -> "An ingredient entry needs either 'item' or 'tag'");
            }
            if (map.containsKey("item")) {
                return ops.getStringValue(map.get("item")).flatMap(id -> {
                    Item air = Items.AIR;
                    ResourceLocation location = ResourceLocation.tryParse(id);
                    Item item = location == null ? null : BuiltInRegistries.ITEM.get(location);
                    return item == null || item == air
                            ? DataResult.error(() -> "Unknown item: " + id)
                            : DataResult.success(new ItemValue(item));
                });
            }
            return ops.getStringValue(map.get("tag")).flatMap(id -> {
                ResourceLocation location = ResourceLocation.tryParse(id);
                return location == null
                        ? DataResult.error(() -> "Bad tag id: " + id)
                        : DataResult.success(new TagValue(TagKey.create(Registries.ITEM, location)));
            });
        });
    }

    private interface Value {
    }

    private record ItemValue(Item item) implements Value {
    }

    private record TagValue(TagKey<Item> tag) implements Value {
    }
}
