// Stand-in for Realm Java's io.realm.internal.Table: a realm's rows of one class, kept in memory
// as cells by column key.
package io.realm.internal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Table {
  private final String name;
  private final Map<Long, Map<Long, Object>> rows = new LinkedHashMap<>();
  private long nextKey;

  public Table(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public synchronized long addNewRow() {
    rows.put(nextKey, new HashMap<>());
    return nextKey++;
  }

  synchronized Object getValue(long key, long columnKey) {
    return row(key).get(columnKey);
  }

  synchronized void setValue(long key, long columnKey, Object value) {
    row(key).put(columnKey, value);
  }

  private Map<Long, Object> row(long key) {
    Map<Long, Object> row = rows.get(key);
    if (row == null) {
      throw new IllegalStateException("Object " + key + " is no longer valid in table " + name);
    }
    return row;
  }
}
