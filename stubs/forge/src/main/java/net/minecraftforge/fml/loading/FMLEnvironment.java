// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment: facts about the running game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The kind of game running: the launcher starts a client with its integrated server. */
    public static Dist dist = Dist.CLIENT;
    /**
     * False in a development run: set by the launcher, true when the mod's classes come from a jar,
     * false when they come from a build's classes folder.
     */
    public static boolean production = true;

    private FMLEnvironment() {
    }
}
