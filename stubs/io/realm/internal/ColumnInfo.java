// Stand-in for Realm Java's io.realm.internal.ColumnInfo: a proxy's column keys, read from the
// class's object schema, in the fields of each proxy's subclass.
package io.realm.internal;

public abstract class ColumnInfo {
  protected ColumnInfo(int columnCount) {
  }

  protected ColumnInfo(ColumnInfo src, boolean mutable) {
  }

  protected final long addColumnDetails(String javaName, String columnName, OsObjectSchemaInfo objectSchemaInfo) {
    long key = objectSchemaInfo.getPropertyKey(columnName);
    if (key < 0) {
      throw new IllegalStateException("Property '" + columnName + "' is not in the schema of " + objectSchemaInfo.getClassName());
    }
    return key;
  }

  protected abstract ColumnInfo copy(boolean mutable);

  protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
