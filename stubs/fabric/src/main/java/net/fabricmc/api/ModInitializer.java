// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: a mod's "main" entry point, run on both sides.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {

    /** Runs once, before the game starts, after the mods before it in load order. */
    void onInitialize();
}
