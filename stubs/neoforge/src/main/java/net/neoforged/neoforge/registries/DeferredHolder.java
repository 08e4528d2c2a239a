// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: a registry entry that will exist once its RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    @Nullable
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    /** The registered value; throws before its registry's RegisterEvent. */
    @Override
    public T get() {
        if (this.value == null) {
            throw new IllegalStateException("Registry entry not present yet: " + this.id);
        }
        return this.value;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + this.id + "}";
    }
}
