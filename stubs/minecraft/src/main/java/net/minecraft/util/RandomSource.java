// Stand-in for Minecraft's net.minecraft.util.RandomSource: a source of random numbers (java.util.Random inside).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** Unpredictably seeded, so two calls give different sequences. */
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    /** The same seed always gives the same sequence. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    /** From 0 (included) to bound (excluded); bound must be positive. */
    int nextInt(int bound);

    long nextLong();

    /** From 0 (included) to 1 (excluded). */
    float nextFloat();

    /** From 0 (included) to 1 (excluded). */
    double nextDouble();

    boolean nextBoolean();

    /** Normally distributed, mean 0 and standard deviation 1. */
    double nextGaussian();
}
