package com.brisavik.knsdk.model;

/**
 * Appends two strings to a StringBuilder and returns the builder's contents.
 */
public final class StringJoinUtil {
  /**
   * The builder is changed in place, so its earlier contents lead the result. A null part appends
   * "null".
   */
  public static String appendTwo(StringBuilder sb, String part1, String part2) {
    sb.append(part1);
    sb.append(part2);
    return sb.toString();
  }
}
