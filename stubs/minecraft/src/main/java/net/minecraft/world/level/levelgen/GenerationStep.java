// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep: the stages of world generation.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {

    private GenerationStep() {
    }

    /** The stage of a chunk's decoration a placed feature runs in. */
    public enum Decoration {
        /** The last stage, after the terrain and its plants are in place. */
        TOP_LAYER_MODIFICATION
    }
}
