/*
 * Adds a string's hashCode to a running hash, then multiplies by a factor.
 */
package com.brisavik.knsdk.floor;

public final class HashCombiner {
    public static int combine(String borrowedText, int decHash, int mul) {
        return (borrowedText.hashCode() + decHash) * mul;
    }
}
