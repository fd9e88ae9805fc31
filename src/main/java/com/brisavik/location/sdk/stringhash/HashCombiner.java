/*
 * Adds the label's hashCode to serial and multiplies by mul; a null label throws
 * NullPointerException.
 */
package com.brisavik.location.sdk.stringhash;

public final class HashCombiner {
    public static int combine(String label, int serial, int mul) {
        return (label.hashCode() + serial) * mul;
    }
}
