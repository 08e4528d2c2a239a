/*
 * Checks the trust thresholds and ordering of TrustLevel: fromTrust gives WILD below 10, MANNED
 * from 10, BONDED from 40 and PARTNER from 100 with no upper cap, and negative trust still counts
 * as WILD.
 */
package com.rennelor.falconry.trust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TrustLevelTest {

    @Test
    void tiersAreReachedAtTheirThresholds() {
        assertEquals(TrustLevel.WILD, TrustLevel.fromTrust(-3));
        assertEquals(TrustLevel.WILD, TrustLevel.fromTrust(9));
        assertEquals(TrustLevel.MANNED, TrustLevel.fromTrust(10));
        assertEquals(TrustLevel.MANNED, TrustLevel.fromTrust(39));
        assertEquals(TrustLevel.BONDED, TrustLevel.fromTrust(40));
        assertEquals(TrustLevel.BONDED, TrustLevel.fromTrust(99));
        assertEquals(TrustLevel.PARTNER, TrustLevel.fromTrust(100));
        assertEquals(TrustLevel.PARTNER, TrustLevel.fromTrust(5000));
    }

    @Test
    void everyAbilityIsThisLevelOrBetter() {
        // atLeast is inclusive, so a level satisfies a requirement equal to itself.
        assertTrue(TrustLevel.PARTNER.atLeast(TrustLevel.BONDED));
        assertTrue(TrustLevel.BONDED.atLeast(TrustLevel.BONDED));
        assertFalse(TrustLevel.MANNED.atLeast(TrustLevel.BONDED));
    }
}
