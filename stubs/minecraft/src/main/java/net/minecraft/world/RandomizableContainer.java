// Stand-in for Minecraft's net.minecraft.world.RandomizableContainer: a container that may still hold an unrolled loot table.
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public interface RandomizableContainer extends Container {
    /** The key of the loot table still to be rolled into this container, or null once it has been filled. */
    @Nullable
    ResourceKey<?> getLootTable();
}
