// Stand-in for Minecraft's net.minecraft.util.random.WeightedEntry: something picked by weight.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();

    /** A base class that stores the weight itself. */
    abstract class IntrusiveBase implements WeightedEntry {
        private final Weight weight;

        protected IntrusiveBase(int weight) {
            this(Weight.of(weight));
        }

        protected IntrusiveBase(Weight weight) {
            this.weight = weight;
        }

        @Override
        public Weight getWeight() {
            return this.weight;
        }
    }
}
