// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags: the feature flag sets menus and items are tied to.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    /** The flags of the plain game. */
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("minecraft:vanilla"));

    private FeatureFlags() {
    }
}
