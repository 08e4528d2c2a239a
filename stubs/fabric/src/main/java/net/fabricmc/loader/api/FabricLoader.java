// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: what the running loader tells mods about the launch.
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** True in a development launch: the system property fabric.development is "true". */
    boolean isDevelopmentEnvironment();
}
