// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: the set of feature flags something needs (names only here).
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    @Override
    public String toString() {
        return this.flags.toString();
    }
}
