// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data, by file name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

/** Keeps each data object by name for as long as the server runs; nothing is written to disk here. */
public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();

    /** The data stored under {@code name}, made with the factory's constructor the first time. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) this.loaded.computeIfAbsent(name, ignored -> factory.constructor().get());
    }
}
