/*
 * Does one hash-combining step: adds Long.hashCode of the value to the running hash, then
 * multiplies.
 */
package com.brisavik.location.sdk.longhash;

public final class LongHashMixer {
    public static int mix(long value, int baseHash, int multiplier) {
        return (Long.hashCode(value) + baseHash) * multiplier;
    }
}
