// Stand-in for Realm Java's io.realm.internal.objectstore.OsObjectBuilder: collects a row's values
// by column key.
package io.realm.internal.objectstore;

import io.realm.RealmList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OsObjectBuilder {
  private final Map<Long, Object> values = new LinkedHashMap<>();

  /** Object lists are filled by row key after the row exists; here the list starts empty. */
  public <T> void addObjectList(long columnKey, RealmList<T> list) {
    // This ignores the given list and stores an empty one, unlike Realm's builder, which stores
    // the list's object keys.
    values.put(columnKey, new ArrayList<>());
  }
}
