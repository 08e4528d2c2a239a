/*
 * Turns a raw trust score into a tier, compares tiers by declaration order, and builds each tier's
 * translation key from its lowercased name.
 */
package com.rennelor.falconry.trust;

import java.util.Locale;

/** Ordered trust tiers, each reached at its threshold: every ability is "this level or better". */
public enum TrustLevel {
    WILD(0),
    MANNED(10),
    BONDED(40),
    PARTNER(100);

    public final int threshold;

    TrustLevel(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The scan keeps the last tier passed, so thresholds must stay ascending; trust 45 passes
     * WILD, MANNED and BONDED, fails PARTNER, giving BONDED. Negative trust stays WILD.
     */
    public static TrustLevel fromTrust(int trust) {
        TrustLevel level = WILD;
        for (TrustLevel candidate : values()) {
            if (trust >= candidate.threshold) {
                level = candidate;
            }
        }
        return level;
    }

    public boolean atLeast(TrustLevel other) {
        return ordinal() >= other.ordinal();
    }

    public String translationKey() {
        return "trust.falconry." + name().toLowerCase(Locale.ROOT);
    }
}
