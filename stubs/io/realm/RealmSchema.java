// Stand-in for Realm Java's io.realm.RealmSchema: the column info that proxies read per class.
// The in-memory store keeps objects as they are, not in proxy rows, so it binds no proxy's columns.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;

public class RealmSchema {
  public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
    throw new RealmException(clazz.getSimpleName() + " is stored as an object, with no proxy columns in this schema.");
  }
}
