// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: fired once per registry, the time to add entries to it.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** The key of the registry being filled now. */
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return this.registry.key();
    }

    /** Registers the supplied value under the name when {@code key} is the registry being filled; else does nothing. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (key.equals(getRegistryKey())) {
            Registry.register((Registry<T>) this.registry, name, valueSupplier.get());
        }
    }
}
