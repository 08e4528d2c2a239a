// Stand-in for Minecraft's net.minecraft.resources.ResourceKey: the id of an entry within one registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * {@code registry} is the id of the registry the entry lives in (e.g. minecraft:block),
 * {@code location} the entry's own id (e.g. minecraft:stone).
 */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location(), location);
    }

    /** The key of a registry itself; registries live in the root registry minecraft:root. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registry + " / " + this.location + "]";
    }
}
