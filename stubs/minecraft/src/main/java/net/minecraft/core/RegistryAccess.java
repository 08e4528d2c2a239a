// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: finds any registry by its key.
package net.minecraft.core;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Every method has a default, so {@code new RegistryAccess() {}} is a working instance. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** Finds a registry made with that key (built-in or created later); throws when there is none. */
    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        // Touching a built-in registry makes sure they all exist before the lookup.
        Objects.requireNonNull(BuiltInRegistries.ITEM);
        Registry<?> registry = Registry.byKey(key.location());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.location());
        }
        return (Registry<E>) registry;
    }
}
