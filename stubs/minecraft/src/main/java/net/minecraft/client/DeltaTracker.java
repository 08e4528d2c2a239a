// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: how far the frame being drawn is between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** A frame drawn right on a tick. */
    DeltaTracker ZERO = new DefaultValue(0.0F);
    /** A frame drawn a whole tick after the last one. */
    DeltaTracker ONE = new DefaultValue(1.0F);

    /** Game ticks passed since the last frame. */
    float getGameTimeDeltaTicks();

    /** The fraction of the current tick passed; {@code runsNormally} false means the game is paused (gives 1). */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** A tracker that always answers the same value. */
    final class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return this.value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return runsNormally ? this.value : 1.0F;
        }
    }
}
