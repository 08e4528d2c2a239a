// Stand-in for Minecraft's net.minecraft.core.Holder: a value, with its registry key when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    T value();

    /** The registry key, empty for a value that was never registered. */
    Optional<ResourceKey<T>> unwrapKey();

    /** Whether the tag's JSON (data/<ns>/tags/<registry>/<path>.json) lists this holder's key. */
    default boolean is(TagKey<T> tag) {
        return unwrapKey()
                .filter(key -> key.registry().equals(tag.registry().location()))
                .map(key -> TagLoader.contains(tag, key.location()))
                .orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    /** A holder without a key, so it is in no tag. */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public Optional<ResourceKey<T>> unwrapKey() {
                return Optional.empty();
            }
        };
    }

    /** A registered value with its key; a registry hands out one Reference per entry. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        @Override
        public T value() {
            return this.value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(this.key);
        }

        @Override
        public String toString() {
            return "Reference{" + this.key + "=" + this.value + "}";
        }
    }
}
