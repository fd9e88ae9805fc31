/*
 * Integer.hashCode returns its argument unchanged, so this is just (value + seed) * mul, e.g. (3 +
 * 2) * 31 = 155.
 */
package com.brisavik.location.sdk.numerichash;

public final class HashUtils {
    public static int mix(int value, int seed, int mul) {
        return (Integer.hashCode(value) + seed) * mul;
    }
}
