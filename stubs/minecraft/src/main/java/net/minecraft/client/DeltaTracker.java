// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: how far the frame being drawn is between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** A frame drawn a whole tick after the last one. */
    DeltaTracker ONE = new DefaultValue(1.0F);

    /** A tracker that always answers the same value. */
    final class DefaultValue implements DeltaTracker {
        DefaultValue(float value) {
        }
    }
}
