package com.rennelor.falconry.trust;

/** The four raptor stats, each with the key it is saved under. */
public enum Stat {
    SPEED("speed"),
    POWER("power"),
    SIGHT("sight"),
    VITALITY("vitality");

    /**
     * Save key; renaming it makes existing saves load that stat as MIN.
     */
    public final String key;

    Stat(String key) {
        this.key = key;
    }
}
