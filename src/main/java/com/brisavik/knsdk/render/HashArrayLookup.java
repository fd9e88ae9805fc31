package com.brisavik.knsdk.render;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Looks up a value in a map keyed by the hash code of a float array.
 */
public final class HashArrayLookup {
  /**
   * Equal array contents give the same key. Different arrays whose hashes collide also share one
   * entry, and a null array hashes to 0.
   */
  public static Object getByArrayHash(float[] a, HashMap<Integer, Object> hashMap) {
    return hashMap.get(Arrays.hashCode(a));
  }
}
