package com.brisavik.knsdk.model;

/**
 * Appends a Long's string form to a StringBuilder and returns the builder's contents.
 */
public final class LongStringUtil {
  /**
   * value must be non-null, because toString is called on it directly. The builder keeps the
   * appended text.
   */
  public static String longToString(Long value, StringBuilder sb) {
    sb.append(value.toString());
    return sb.toString();
  }
}
