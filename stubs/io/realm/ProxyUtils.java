// Stand-in for Realm Java's io.realm.ProxyUtils: the value lists that proxies read from JSON.
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;
import io.realm.internal.android.JsonUtils;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyUtils {
  private ProxyUtils() {
  }

  @SuppressWarnings("unchecked")
  private static <E> E value(Class<E> clazz, Object json) {
    if (json == null || json == JSONObject.NULL) {
      return null;
    }
    if (clazz == Float.class) {
      return (E) Float.valueOf(((Number) json).floatValue());
    }
    if (clazz == byte[].class) {
      return (E) JsonUtils.stringToBytes((String) json);
    }
    return clazz.cast(json);
  }

  /** A JSON array of values as a list; null stays null. */
  public static <E> RealmList<E> createRealmListWithJsonStream(Class<E> clazz, JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    }
    RealmList<E> list = new RealmList<>();
    reader.beginArray();
    while (reader.hasNext()) {
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        list.add(null);
      } else if (clazz == Float.class) {
        list.add(value(clazz, reader.nextDouble()));
      } else {
        list.add(value(clazz, reader.nextString()));
      }
    }
    reader.endArray();
    return list;
  }

  /** Replaces the list's values with the array under the key; an absent key leaves them. */
  @SuppressWarnings("unchecked")
  public static <E> void setRealmListWithJsonObject(Realm realm, RealmList<E> list, JSONObject json, String fieldName, boolean update) throws JSONException {
    if (!json.has(fieldName)) {
      return;
    }
    list.clear();
    JSONArray array = json.optJSONArray(fieldName);
    for (int i = 0; array != null && i < array.length(); i++) {
      Object item = array.get(i);
      list.add((E) (item instanceof Number ? Float.valueOf(((Number) item).floatValue()) : value(Object.class, item)));
    }
  }
}
