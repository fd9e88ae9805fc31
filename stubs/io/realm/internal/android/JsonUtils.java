// Stand-in for Realm Java's io.realm.internal.android.JsonUtils: binary fields travel in JSON as
// Base64 text.
package io.realm.internal.android;

import android.util.Base64;

public final class JsonUtils {
  private JsonUtils() {
  }

  public static byte[] stringToBytes(String str) {
    if (str == null || str.isEmpty()) {
      return new byte[0];
    }
    return Base64.decode(str, Base64.DEFAULT);
  }
}
