/*
 * Checks the time rules of Activity against levels frozen at one day time, and the spawn weight,
 * perk and stat-range values each Rarity carries. Activity is expected to fold any day time onto
 * one 24000-tick day, and the dusk window straddles the wrap from 23999 back to 0.
 */
package com.rennelor.falconry.species;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class SpeciesRulesTest {

    /**
     * Builds a throwaway Level subclass whose instance initializer sets dayTime, so each assertion
     * gets a level fixed at exactly that time.
     */
    private static Level at(long time) {
        return new Level() {
            {
                this.dayTime = time;
            }
        };
    }

    @Test
    void activityHoursFoldIntoOneDay() {
        // Noon, midnight, sunset and sunrise, on the first and on a later day.
        assertTrue(Activity.DAY.isActive(at(6000)));
        assertFalse(Activity.NIGHT.isActive(at(6000)));
        // 18000 + 24000 * 3 = 90000, which folds back to 18000, the midnight case, on the fourth
        // day.
        assertTrue(Activity.NIGHT.isActive(at(18000 + 24000 * 3)));
        assertFalse(Activity.DAY.isActive(at(18000 + 24000 * 3)));
        assertFalse(Activity.DUSK.isActive(at(6000)));
        assertTrue(Activity.DUSK.isActive(at(12000)));
        // Dusk wraps across the day boundary.
        assertTrue(Activity.DUSK.isActive(at(23500)));
        // 24500 folds to 500, still inside dusk, while 1000 is already outside it.
        assertTrue(Activity.DUSK.isActive(at(24500)));
        assertFalse(Activity.DUSK.isActive(at(1000)));
        // The night window ends at 23000.
        assertTrue(Activity.DAY.isActive(at(23000)));
    }

    @Test
    void rarityWeightsHalveWithEachTier() {
        assertEquals(8, Rarity.COMMON.spawnWeight);
        assertEquals(4, Rarity.UNCOMMON.spawnWeight);
        assertEquals(2, Rarity.RARE.spawnWeight);
        assertEquals(1, Rarity.LEGENDARY.spawnWeight);
        assertFalse(Rarity.UNCOMMON.hasUniquePerk());
        assertTrue(Rarity.RARE.hasUniquePerk() && Rarity.LEGENDARY.hasUniquePerk());
        // The top two tiers share a stat roof even though their weights differ, 2 against 1.
        assertEquals(Rarity.RARE.wildStatMax, Rarity.LEGENDARY.wildStatMax);
    }
}
