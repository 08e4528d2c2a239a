package com.rennelor.falconry.species;

/** How a species actually takes its quarry. */
public enum HuntStyle {
    /** Waits high, then dives. */
    STOOP,

    /** Waits higher still, then dives. */
    HIGH_STOOP, 
    /** Hangs in the air, then drops. */
    HOVER,
    /** Low and fast, up from cover. */
    DASH,
    /** The owl way. */
    PERCH
}
