// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: world-wide data kept by a level's data storage.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public abstract class SavedData {
    private boolean dirty;

    /** Writes the data into {@code tag} and returns it. */
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /** Marks the data as changed since it was last saved. */
    public void setDirty() {
        this.dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * How to make the data: {@code constructor} for a fresh one, {@code deserializer} to read a saved one.
     * {@code dataFixType} names the data fixer to run on old saves; none is run here, so it may be null.
     */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, @Nullable Object dataFixType) {
    }
}
