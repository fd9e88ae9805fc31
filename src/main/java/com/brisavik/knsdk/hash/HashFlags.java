/*
 * Holds one shared default flag: the boxed Boolean.FALSE instance.
 */
package com.brisavik.knsdk.hash;

public final class HashFlags {
    public static final Boolean DEFAULT_FLAG = Boolean.FALSE;
}
