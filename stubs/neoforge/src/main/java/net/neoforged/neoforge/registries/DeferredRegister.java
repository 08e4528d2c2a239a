// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: entries of one registry and namespace, registered when the mod bus posts that registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    /** Queues an entry; the factory runs when the registry's RegisterEvent is posted. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        if (this.registered) {
            throw new IllegalStateException("Cannot add " + name + " to " + this.registryKey.location()
                    + ": its RegisterEvent has already been posted");
        }
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(this.namespace, name));
        for (DeferredHolder<T, ? extends T> queued : this.entries.keySet()) {
            if (queued.getId().equals(holder.getId())) {
                throw new IllegalArgumentException("Duplicate registration " + holder.getId());
            }
        }
        this.entries.put(holder, factory);
        return holder;
    }

    /** Attaches this register to a mod bus; it can be attached only once. */
    public void register(IEventBus bus) {
        if (this.attached) {
            throw new IllegalStateException("DeferredRegister for " + this.registryKey.location()
                    + " is already attached to a bus");
        }
        this.attached = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(this.registryKey)) {
            return;
        }
        this.registered = true;
        this.entries.forEach((holder, factory) -> registerEntry(event, holder, factory));
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void registerEntry(RegisterEvent event, DeferredHolder<T, I> holder,
                                             Supplier<? extends T> factory) {
        // Unlike NeoForge, whose holders look their entry up in the registry by key, this stub
        // binds each holder to the value that event.register returns, so a holder gets its value
        // only from the register that created it.
        holder.bind((I) event.register(this.registryKey, holder.getId(), factory));
    }
}
