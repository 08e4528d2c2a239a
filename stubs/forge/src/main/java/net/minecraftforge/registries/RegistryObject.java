// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: a registry entry to come, looked up by its id.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class RegistryObject<T> implements Supplier<T> {
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {};

    private final ResourceKey<? extends Registry<? super T>> registryKey;
    private final ResourceLocation id;
    @Nullable
    private T value;

    RegistryObject(ResourceKey<? extends Registry<? super T>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    /** The registered value; throws while its registration event has not fired yet. */
    @Override
    public T get() {
        T found = lookup();
        if (found == null) {
            throw new NullPointerException("Registry Object not present: " + this.id);
        }
        return found;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private T lookup() {
        // Keeps the first value found and retries only while none is; Forge's RegistryObject
        // instead has its value updated by the registry whenever that changes.
        if (this.value == null) {
            Registry<? super T> registry = REGISTRIES.registryOrThrow(this.registryKey);
            this.value = (T) registry.get(this.id);
        }
        return this.value;
    }

    @Override
    public String toString() {
        return "RegistryObject{" + this.id + "}";
    }
}
