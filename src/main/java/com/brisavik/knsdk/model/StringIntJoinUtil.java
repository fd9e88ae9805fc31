package com.brisavik.knsdk.model;

/**
 * Appends an int then a string to a StringBuilder and returns the builder's contents.
 */
public final class StringIntJoinUtil {
  /**
   * The int is appended in decimal. For example, a builder holding "w=" with 12 and "px" gives
   * "w=12px".
   */
  public static String appendIntAndString(StringBuilder sb, int value, String suffix) {
    return sb.append(value).append(suffix).toString();
  }
}
