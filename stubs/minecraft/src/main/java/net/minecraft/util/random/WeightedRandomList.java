// Stand-in for Minecraft's net.minecraft.util.random.WeightedRandomList: a fixed list of weighted entries.
package net.minecraft.util.random;

import java.util.List;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;

    protected WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    /** The entries, in the order given. */
    public List<E> unwrap() {
        return this.items;
    }
}
