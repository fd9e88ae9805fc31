package com.brisavik.knsdk.hash;

public final class FloatHashes {
    /**
     * Returns (bits hash + seed) * multiplier, and overflow wraps silently. 0.0f and -0.0f hash differently.
     */
    public static int hashCombine(float value, int seed, int multiplier) {
        return (Float.hashCode(value) + seed) * multiplier;
    }
}
