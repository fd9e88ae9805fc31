package com.brisavik.knsdk.hash;

public final class IntHashes {
    /**
     * Integer.hashCode is the value itself, so (5, 0, 31) gives 155. Overflow wraps silently.
     */
    public static int hashCombine(int param, int i, int i2) {
        return (Integer.hashCode(param) + i) * i2;
    }
}
