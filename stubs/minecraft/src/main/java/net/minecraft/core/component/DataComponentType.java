// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: a kind of data an item stack can carry, with how it is saved to NBT.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    /** A component saved by {@code save} and read back by {@code load}; values must be immutable. */
    public DataComponentType(Function<T, Tag> save, Function<Tag, T> load) {
        this.save = save;
        this.load = load;
    }

    /** The value in its saved (NBT) form. */
    public Tag save(T value) {
        return this.save.apply(value);
    }

    /** A value read back from its saved form. */
    public T load(Tag tag) {
        return this.load.apply(tag);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
