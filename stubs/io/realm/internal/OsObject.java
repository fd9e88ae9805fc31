// Stand-in for Realm Java's io.realm.internal.OsObject: makes rows in the in-memory tables.
package io.realm.internal;

public final class OsObject {
  private OsObject() {
  }

  /** A new row in the parent column's target table, linked from the parent row. */
  public static long createEmbeddedObject(Table parentTable, long parentObjectKey, long parentColumnKey) {
    long key = parentTable.linkTarget(parentColumnKey).addNewRow();
    parentTable.setValue(parentObjectKey, parentColumnKey, key);
    return key;
  }

  /** A new row holding the primary key; a key the column already holds is an error. */
  public static long createRowWithPrimaryKey(Table table, long primaryKeyColumnKey, Object primaryKeyValue) {
    if (primaryKeyValue instanceof Number && table.findFirstLong(primaryKeyColumnKey, ((Number) primaryKeyValue).longValue()) != Table.NO_MATCH) {
      Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
    }
    long key = table.addNewRow();
    table.setValue(key, primaryKeyColumnKey, primaryKeyValue instanceof Number ? ((Number) primaryKeyValue).longValue() : primaryKeyValue);
    return key;
  }
}
