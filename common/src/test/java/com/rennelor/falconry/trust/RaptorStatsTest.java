/*
 * Checks RaptorStats along three paths: wild rolls for a species, inheritance from two parents,
 * and loading from a CompoundTag. The random sources are seeded, so each loop sees the same
 * sequence on every run. Bounds are asserted across hundreds of draws rather than one.
 */
package com.rennelor.falconry.trust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennelor.falconry.species.RaptorSpecies;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

class RaptorStatsTest {

    /**
     * Builds stats with every Stat set to the same value, used both as parents and as a save
     * source.
     */
    private static RaptorStats all(int value) {
        RaptorStats stats = new RaptorStats();
        for (Stat stat : Stat.values()) {
            stats.set(stat, value);
        }
        return stats;
    }

    @Test
    void wildRollsStayInTheRarityRangeAndOnlyTheSpecialtyMayGoOneHigher() {
        RaptorSpecies species = RaptorSpecies.RED_TAILED_HAWK;
        RandomSource random = RandomSource.create(7L);
        boolean specialtyAboveRoof = false;
        for (int i = 0; i < 400; i++) {
            RaptorStats stats = RaptorStats.rollWild(species, random);
            for (Stat stat : Stat.values()) {
                // The allowed roof is the rarity's wildStatMax, plus one only for the species'
                // specialty stat.
                int roof = species.rarity().wildStatMax + (stat == species.specialty() ? 1 : 0);
                assertTrue(stats.get(stat) >= species.rarity().wildStatMin && stats.get(stat) <= roof);
                // Any stat over wildStatMax must be the specialty, because the assertion above
                // rejects it otherwise, so this flag proves the bonus point came up at least once
                // in 400 rolls with seed 7.
                specialtyAboveRoof |= stats.get(stat) > species.rarity().wildStatMax;
            }
        }
        assertTrue(specialtyAboveRoof);
    }

    @Test
    void inheritanceIsClampedAndDistantParentsNeverBeatTheBetterOne() {
        RandomSource random = RandomSource.create(11L);
        for (int i = 0; i < 300; i++) {
            RaptorStats top = RaptorStats.inherit(all(10), all(10), random);
            RaptorStats low = RaptorStats.inherit(all(1), all(1), random);
            // Parents of 3 and 8 must give a child between 4 and 6, never reaching the better
            // parent's 8; equal parents of 10 give 9 to MAX, and equal parents of 1 give MIN to 2.
            RaptorStats apart = RaptorStats.inherit(all(3), all(8), random);
            for (Stat stat : Stat.values()) {
                assertTrue(top.get(stat) >= 9 && top.get(stat) <= RaptorStats.MAX);
                assertTrue(low.get(stat) >= RaptorStats.MIN && low.get(stat) <= 2);
                assertTrue(apart.get(stat) >= 4 && apart.get(stat) <= 6);
            }
        }
    }

    @Test
    void loadingClampsAndFillsMissingStats() {
        CompoundTag tag = all(6).save();
        Stat[] stats = Stat.values();
        // 42 is past the top, so loading clamps it to MAX; the removed key falls back to MIN and
        // the untouched third stat keeps 6, which needs at least three Stat values.
        tag.putInt(stats[0].key, 42);
        tag.remove(stats[1].key);
        RaptorStats loaded = RaptorStats.load(tag);
        assertEquals(RaptorStats.MAX, loaded.get(stats[0]));
        assertEquals(RaptorStats.MIN, loaded.get(stats[1]));
        assertEquals(6, loaded.get(stats[2]));
    }
}
