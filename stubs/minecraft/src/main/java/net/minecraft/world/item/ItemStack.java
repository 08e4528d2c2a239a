// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: a count of one item with its data components, saved to NBT and codecs.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/**
 * Holds an item, a count and a plain map of data components, and saves them to NBT, to any
 * DynamicOps format through STRICT_CODEC, and to the network as a whole compound tag. Unlike
 * Minecraft, a stack carries only the components set on it and inherits none from its item, so
 * get, has and getOrDefault see only those.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());

    /**
     * A non-empty stack as {"id": "ns:path", "count": n, "components": {...}}; count defaults to 1
     * and must fit the item's stack size.
     */
    public static final Codec<ItemStack> STRICT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                if (!map.containsKey("id")) {
                    return DataResult.error(() -> "Missing field 'id'");
                }
                return ops.getStringValue(map.get("id")).flatMap(id -> {
                    Item item = itemById(id);
                    if (item == null) {
                        return DataResult.error(() -> "Unknown item: " + id);
                    }
                    int count = 1;
                    if (map.containsKey("count")) {
                        DataResult<Number> number = ops.getNumberValue(map.get("count"));
                        if (number.isError()) {
                            return DataResult.error(() -> "count: not a number");
                        }
                        count = number.getOrThrow().intValue();
                    }
                    ItemStack stack = new ItemStack(item, count);
                    if (count < 1 || count > stack.getMaxStackSize()) {
                        int bad = count;
                        return DataResult.error(() -> "Count " + bad + " is outside 1-" + stack.getMaxStackSize() + " for " + id);
                    }
                    if (map.containsKey("components")) {
                        // Components pass through NBT tags and back, not through each component
                        // type's own codec as in Minecraft, so booleans and numbers come back as
                        // the tag kinds that toTag picks.
                        Tag components = toTag(ops, map.get("components"));
                        if (!(components instanceof CompoundTag compound)) {
                            return DataResult.error(() -> "components: not a map");
                        }
                        stack.loadComponents(compound);
                    }
                    return DataResult.success(stack);
                });
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Cannot encode an empty stack");
            }
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put("count", ops.createNumeric(stack.getCount()));
            if (!stack.components.isEmpty()) {
                map.put("components", fromTag(ops, stack.saveComponents()));
            }
            return DataResult.success(ops.createMap(map));
        }
    };

    /** Any stack, empty ones included, as its saved compound. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        // Minecraft writes the count, the item and a component patch and rejects empty stacks in
        // STREAM_CODEC; this stub sends the whole saved compound and accepts empty stacks.
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            return parseOptional(buffer.registryAccess(), ByteBufCodecs.COMPOUND_TAG.decode(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            ByteBufCodecs.COMPOUND_TAG.encode(buffer, (CompoundTag) stack.saveOptional(buffer.registryAccess()));
        }
    };

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    /** The item; AIR for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : this.item;
    }

    public int getCount() {
        return isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(this.count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // This takes the limit from the item alone, so STRICT_CODEC's count check uses it too;
        // Minecraft reads the MAX_STACK_SIZE component, which a single stack can override.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    /** A copy with the same item and components and the given count. */
    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        return new ItemStack(this.item, count, new LinkedHashMap<>(this.components));
    }

    /** Takes up to {@code amount} items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    // --- data components ---

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return this.components.containsKey(type);
    }

    /** Sets the component (null removes it) and returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? this.components.remove(type) : this.components.put(type, value));
    }

    /** Same item and equal components; counts are not compared. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        if (a.isEmpty()) {
            return b.isEmpty();
        }
        return a.components.equals(b.components);
    }

    /** The custom name when set, otherwise the item's name. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    // --- NBT ---

    /** The stack as {id, count, components}; an empty stack cannot be saved this way. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode an empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (!this.components.isEmpty()) {
            tag.put("components", saveComponents());
        }
        return tag;
    }

    /** Like save, but an empty stack becomes an empty compound. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** The stack saved in the compound; EMPTY for an empty compound or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        // The registries argument is ignored here and ids are looked up in the built-in
        // registries, where Minecraft parses through the given provider.
        if (tag.isEmpty()) {
            return EMPTY;
        }
        Item item = itemById(tag.getString("id"));
        if (item == null) {
            return EMPTY;
        }
        // No count range is checked here, so 0 or a large count loads as given; Minecraft's codec
        // keeps counts within 1 to 99 and gives EMPTY otherwise.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        stack.loadComponents(tag.getCompound("components"));
        return stack;
    }

    private CompoundTag saveComponents() {
        CompoundTag tag = new CompoundTag();
        this.components.forEach((type, value) ->
                tag.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), saveComponent(type, value)));
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag saveComponent(DataComponentType<T> type, Object value) {
        return type.save((T) value);
    }

    /** Reads each known component out of the compound; unknown ids are skipped. */
    private void loadComponents(CompoundTag tag) {
        // Touching DataComponents registers the component types before the lookups.
        Object registered = DataComponents.CUSTOM_DATA;
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
            if (type != null) {
                this.components.put(type, type.load(tag.get(key)));
            }
        }
    }

    /** The registered item with this id, or null (also for air). */
    @Nullable
    private static Item itemById(String id) {
        // Touching Items registers the vanilla items before the lookup.
        Item air = Items.AIR;
        ResourceLocation location = ResourceLocation.tryParse(id);
        Item item = location == null ? null : BuiltInRegistries.ITEM.get(location);
        return item == air ? null : item;
    }

    // --- NBT <-> other formats (for the codec's "components") ---

    private static <T> T fromTag(DynamicOps<T> ops, Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Map<String, T> map = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) {
                map.put(key, fromTag(ops, compound.get(key)));
            }
            return ops.createMap(map);
        }
        if (tag instanceof ListTag list) {
            List<T> values = new ArrayList<>();
            for (Tag element : list) {
                values.add(fromTag(ops, element));
            }
            return ops.createList(values);
        }
        if (tag instanceof NumericTag number) {
            return ops.createNumeric(number.getAsNumber());
        }
        return ops.createString(tag.getAsString());
    }

    private static <T> Tag toTag(DynamicOps<T> ops, T value) {
        DataResult<Map<String, T>> map = ops.getMap(value);
        if (map.isSuccess()) {
            CompoundTag compound = new CompoundTag();
            map.getOrThrow().forEach((key, element) -> compound.put(key, toTag(ops, element)));
            return compound;
        }
        DataResult<List<T>> list = ops.getList(value);
        if (list.isSuccess()) {
            ListTag tags = new ListTag();
            list.getOrThrow().forEach(element -> tags.add(toTag(ops, element)));
            return tags;
        }
        DataResult<Boolean> bool = ops.getBooleanValue(value);
        if (bool.isSuccess()) {
            return ByteTag.valueOf(bool.getOrThrow());
        }
        DataResult<Number> number = ops.getNumberValue(value);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            double d = n.doubleValue();
            if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return IntTag.valueOf((int) d);
            }
            return d == Math.rint(d) ? LongTag.valueOf(n.longValue()) : DoubleTag.valueOf(d);
        }
        return StringTag.valueOf(ops.getStringValue(value).result().orElse(""));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
