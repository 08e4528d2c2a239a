// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment: the side the game runs as and whether mods run from packaged jars.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Set by the launcher before any mod class is constructed. */
public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    /** False when the mods run from a build's class folders, as in development. */
    public static boolean production;

    private FMLEnvironment() {
    }
}
