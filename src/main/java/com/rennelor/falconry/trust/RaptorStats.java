package com.rennelor.falconry.trust;

import com.rennelor.falconry.species.RaptorSpecies;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Four stats per raptor, rolled for wild birds or inherited from the parents. */
public final class RaptorStats {

    public static final int MIN = 1;
    public static final int MAX = 10;

    private final Map<Stat, Integer> values = new EnumMap<>(Stat.class);

    /**
     * Every stat starts at MIN so get never unboxes a missing entry.
     */
    public RaptorStats() {
        for (Stat stat : Stat.values()) {
            values.put(stat, MIN);
        }
    }

    /** Rolls each stat within the species' rarity range; the specialty may roll one higher. */
    public static RaptorStats rollWild(RaptorSpecies species, RandomSource random) {
        RaptorStats stats = new RaptorStats();
        int base = species.rarity().wildStatMin;
        int roof = species.rarity().wildStatMax;
        for (Stat stat : Stat.values()) {
            // The specialty's extra point is still clamped by set, so a roof of 10 stays at 10.
            int cap = stat == species.specialty() ? roof + 1 : roof;
            stats.set(stat, Mth.randomBetweenInclusive(random, base, cap));
        }
        return stats;
    }

    /** Each stat starts at the parents' midpoint and is nudged by chance; close parents lean upward,
     *  distant ones never exceed the better parent. */
    public static RaptorStats inherit(RaptorStats father, RaptorStats mother, RandomSource random) {
        RaptorStats offspring = new RaptorStats();
        for (Stat stat : Stat.values()) {
            int sire = father.get(stat);
            int dam = mother.get(stat);
            int value = (sire + dam) / 2;
            int luck = random.nextInt(100);
            if (Math.abs(sire - dam) <= 1) {
                // Close parents round up, for example 6 and 7 give 7, then +1 on 40 rolls in 100
                // and -1 on 10.
                value = (sire + dam + 1) / 2;
                value += luck < 40 ? 1 : luck < 90 ? 0 : -1;
            } else {
                value += luck < 25 ? 1 : luck < 75 ? 0 : -1;
                // Distant parents round down, for example 3 and 8 give 5, then ±1, and never above
                // 8.
                value = Math.min(value, Math.max(sire, dam));
            }
            offspring.set(stat, value);
        }
        return offspring;
    }

    public int get(Stat stat) {
        return values.get(stat);
    }

    public void set(Stat stat, int value) {
        // Clamping keeps every stored value in MIN..MAX, including rolled, inherited and loaded
        // ones.
        values.put(stat, Mth.clamp(value, MIN, MAX));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Stat stat : Stat.values()) {
            tag.putInt(stat.key, get(stat));
        }
        return tag;
    }

    public static RaptorStats load(CompoundTag tag) {
        RaptorStats stats = new RaptorStats();
        for (Stat stat : Stat.values()) {
            // A missing key loads as MIN rather than failing.
            stats.set(stat, tag.contains(stat.key) ? tag.getInt(stat.key) : MIN);
        }
        return stats;
    }
}
