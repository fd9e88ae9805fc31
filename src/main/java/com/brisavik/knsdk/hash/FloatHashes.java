package com.brisavik.knsdk.hash;

public final class FloatHashes {
    /**
     * Returns (bits hash + i) * i2, and overflow wraps silently. 0.0f and -0.0f hash differently.
     */
    public static int hashCombine(float param, int i, int i2) {
        return (Float.hashCode(param) + i) * i2;
    }
}
