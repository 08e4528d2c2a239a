// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction: what a piston does to a block.
package net.minecraft.world.level.material;

public enum PushReaction {
    /** Broken, dropping its items, when pushed. */
    DESTROY
}
