package com.brisavik.knsdk.model;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Skips the current JsonReader value and returns an IllegalArgumentException for the caller to throw.
 */
public final class JsonSkipUtil {
  /**
   * The value is consumed first, so the reader advances past it even though the caller then fails.
   * An IOException from skipValue propagates in place of the returned exception.
   */
  public static IllegalArgumentException skipAndFail(JsonReader reader, String message) throws IOException {
    reader.skipValue();
    return new IllegalArgumentException(message);
  }
}
