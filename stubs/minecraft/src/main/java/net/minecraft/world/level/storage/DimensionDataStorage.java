// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data, by file name.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps each data object by name while the server runs. {@link #save} writes the changed ones to
 * {@code <name>.dat} in the data folder as binary NBT ({@code {data: ...}}, uncompressed here); a
 * name asked for the first time is read from its file when there is one.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final File dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(File dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The data stored under {@code name}: read from its file, else made with the factory's constructor. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) this.loaded.computeIfAbsent(name, ignored -> {
            File file = file(name);
            if (!file.exists()) {
                return factory.constructor().get();
            }
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
                return factory.deserializer().apply(NbtIo.read(in).getCompound("data"), this.registries);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read saved data " + file, e);
            }
        });
    }

    /** Writes every data object marked dirty to its file, and marks it clean. */
    public void save() {
        this.loaded.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), this.registries));
            File file = file(name);
            try {
                Files.createDirectories(this.dataFolder.toPath());
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file.toPath()))) {
                    NbtIo.write(root, out);
                }
                // The stand-in's worlds are temporary folders: what they save goes when the JVM exits.
                this.dataFolder.deleteOnExit();
                file.deleteOnExit();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + file, e);
            }
            data.setDirty(false);
        });
    }

    private File file(String name) {
        return new File(this.dataFolder, name + ".dat");
    }
}
