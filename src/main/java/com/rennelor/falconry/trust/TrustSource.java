/*
 * Three constants, FEED, HUNT and TRICK, with no fields or behaviour.
 */
package com.rennelor.falconry.trust;

public enum TrustSource {
    FEED,
    HUNT,
    TRICK
}
