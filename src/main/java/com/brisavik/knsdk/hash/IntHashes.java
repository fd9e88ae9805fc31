/*
 * Adds a seed to an int's hash and then multiplies, with overflow wrapping. Integer.hashCode(v) is
 * v itself, so hashCombine(3, 1, 31) is (3+1)*31 = 124.
 */
package com.brisavik.knsdk.hash;

public final class IntHashes {
    public static int hashCombine(int value, int seed, int multiplier) {
        return (Integer.hashCode(value) + seed) * multiplier;
    }
}
