/*
 * Checks how ChickStage turns a tick count into a growth stage and a size factor. Stage boundaries
 * fall every 24000 ticks, a third of 72000, and 72000 or any negative value counts as grown. The
 * size climbs with a step at 48000, where the fledgling stage starts.
 */
package com.rennelor.falconry.breeding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChickStageTest {

    @Test
    void stagesSplitTheGrowingSpanInThirds() {
        assertEquals(ChickStage.NESTLING, ChickStage.of(0));
        assertEquals(ChickStage.NESTLING, ChickStage.of(23999));
        assertEquals(ChickStage.FEATHERING, ChickStage.of(24000));
        assertEquals(ChickStage.FLEDGLING, ChickStage.of(48000));
        assertEquals(ChickStage.GROWN, ChickStage.of(72000));
        assertEquals(ChickStage.GROWN, ChickStage.of(-1));
        assertTrue(ChickStage.FEATHERING.downy());
        assertFalse(ChickStage.FLEDGLING.downy());
    }

    @Test
    void sizeGrowsWithAJumpAtFledging() {
        assertEquals(0.22F, ChickStage.size(0), 1e-4);
        assertEquals(0.33F, ChickStage.size(12000), 1e-4);
        // Just below the 48000 boundary the size is about 0.6, and one tick later it is 0.78, so
        // the curve is not continuous there.
        assertEquals(0.6F, ChickStage.size(47999), 1e-3);
        assertEquals(0.78F, ChickStage.size(48000), 1e-4);
        assertEquals(1.0F, ChickStage.size(72000), 1e-4);
        assertEquals(1.0F, ChickStage.size(-5), 1e-4);
    }
}
