// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: a mod's "client" entry point.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {

    /** Runs once on the client, after every "main" entry point has run. */
    void onInitializeClient();
}
