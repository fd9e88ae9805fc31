/*
 * Does one hash-combining step: adds Double.hashCode of the value to the seed, then multiplies.
 */
package com.brisavik.location.sdk.numerichash;

public final class DoubleHashMixer {
    public static int mix(double value, int seed, int mul) {
        return (Double.hashCode(value) + seed) * mul;
    }
}
