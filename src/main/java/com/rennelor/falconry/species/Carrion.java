package com.rennelor.falconry.species;

/** How a species takes to carrion. */
public enum Carrion {
    /**
     * With NONE, breeding food falls back to chicken or rabbit.
     */
    NONE,
    /** Eats rotting flesh. */
    FLESH,
    /** Eats bones. */
    BONES
}
