// Stand-in for Minecraft's net.minecraft.core.Registry: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    // Every registry made, by its id, so RegistryAccess can find it.
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        synchronized (ALL) {
            ALL.put(key.location(), this);
        }
    }

    @Nullable
    static Registry<?> byKey(ResourceLocation id) {
        synchronized (ALL) {
            return ALL.get(id);
        }
    }

    /** Adds the value under the id and returns it; an id or value can be registered only once. */
    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    private <V extends T> void add(ResourceLocation id, V value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + this.key.location());
        }
        if (this.byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + this.key.location() + ": " + id);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(this.key, id), value);
        this.byId.put(id, holder);
        this.byValue.put(value, holder);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = this.byId.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    /** The id the value was registered under, or null. */
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    /** The registered holder of the value, or a keyless one when it was never registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /** The registered entries in the tag; empty when no JSON defines the tag. */
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        if (!TagLoader.exists(tag)) {
            return Optional.empty();
        }
        List<Holder<T>> members = new ArrayList<>();
        for (Holder.Reference<T> holder : this.byId.values()) {
            if (holder.is(tag)) {
                members.add(holder);
            }
        }
        return Optional.of(new HolderSet.Named<>(tag, members));
    }

    @Override
    public Iterator<T> iterator() {
        return this.byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
