// Stand-in for Realm Java's io.realm.internal.Row: one object's row in a Table (see Table).
package io.realm.internal;

public interface Row {
  long getObjectKey();

  Table getTable();
}
