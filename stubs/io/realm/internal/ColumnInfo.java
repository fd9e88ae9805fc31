// Stand-in for Realm Java's io.realm.internal.ColumnInfo: a proxy's column keys by field name.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public abstract class ColumnInfo {
  private final Map<String, Long> columnKeys;
  private final boolean mutable;

  protected ColumnInfo(int columnCount) {
    this.columnKeys = new HashMap<>(columnCount);
    this.mutable = true;
  }

  protected ColumnInfo(ColumnInfo src, boolean mutable) {
    this.columnKeys = new HashMap<>(src.columnKeys);
    this.mutable = mutable;
  }

  public boolean isMutable() {
    return mutable;
  }

  public long getColumnKey(String javaName) {
    Long key = columnKeys.get(javaName);
    return key == null ? -1 : key;
  }

  protected final long addColumnDetails(String javaName, String columnName, OsObjectSchemaInfo objectSchemaInfo) {
    long key = objectSchemaInfo.getPropertyKey(columnName);
    if (key < 0) {
      throw new IllegalStateException("Property '" + columnName + "' is not in the schema of " + objectSchemaInfo.getClassName());
    }
    columnKeys.put(javaName, key);
    return key;
  }

  protected abstract ColumnInfo copy(boolean mutable);

  protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
