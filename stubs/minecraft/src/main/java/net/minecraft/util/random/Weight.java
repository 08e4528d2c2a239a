// Stand-in for Minecraft's net.minecraft.util.random.Weight: the non-negative weight of a weighted entry.
package net.minecraft.util.random;

/**
 * Holds a weight; of throws for negatives but accepts zero.
 */
public final class Weight {
    private final int value;

    private Weight(int value) {
        this.value = value;
    }

    public static Weight of(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Weight should be >= 0: " + value);
        }
        return new Weight(value);
    }

    public int asInt() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
