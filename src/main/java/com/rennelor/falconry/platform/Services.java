package com.rennelor.falconry.platform;

import java.util.ServiceLoader;

/**
 * Finds the loader-specific services. Each loader module names its own implementation in
 * {@code META-INF/services/<interface name>}, so common code never refers to a loader class.
 */
public final class Services {

    /**
     * The running loader's helper, looked up once when this class is first used. Every registry
     * class reads it in its static initialiser.
     */
    public static final PlatformHelper PLATFORM = load(PlatformHelper.class);

    private Services() {
    }

    /**
     * The first implementation of {@code service} listed on the class path. Exactly one loader
     * module is present at run time, so the first one found is the only one.
     *
     * @throws IllegalStateException when no module provides an implementation
     */
    static <T> T load(Class<T> service) {
        // The mod's own class loader sees the loader module's service file; the thread context
        // loader may not be the mod's on every loader.
        return ServiceLoader.load(service, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No implementation of " + service.getName() + " is listed in META-INF/services"));
    }
}
