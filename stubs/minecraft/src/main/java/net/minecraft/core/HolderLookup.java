// Stand-in for Minecraft's net.minecraft.core.HolderLookup: registry access handed to save and load code.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Passed to NBT save/load; registries are reached through BuiltInRegistries here. */
    interface Provider {
    }
}
