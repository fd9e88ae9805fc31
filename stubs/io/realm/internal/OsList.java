// Stand-in for Realm Java's io.realm.internal.OsList: a row's list column, its values or linked
// row keys kept in order in the row's cell.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class OsList {
  private final UncheckedRow row;
  private final long columnKey;

  public OsList(UncheckedRow row, long columnKey) {
    this.row = row;
    this.columnKey = columnKey;
  }

  @SuppressWarnings("unchecked")
  private List<Object> items() {
    Table table = row.getTable();
    synchronized (table) {
      Object v = table.getValue(row.getObjectKey(), columnKey);
      if (v == null) {
        v = new ArrayList<>();
        table.setValue(row.getObjectKey(), columnKey, v);
      }
      return (List<Object>) v;
    }
  }

  public long size() {
    return items().size();
  }

  public Object getValue(long index) {
    return items().get((int) index);
  }

  public void removeAll() {
    items().clear();
  }

  public void deleteAll() {
    items().clear();
  }

  public void addRow(long targetKey) {
    items().add(targetKey);
  }

  public void setRow(long index, long targetKey) {
    items().set((int) index, targetKey);
  }

  public void addNull() {
    items().add(null);
  }

  public void addFloat(float value) {
    items().add(value);
  }

  public void addString(String value) {
    items().add(value);
  }

  public void addBinary(byte[] value) {
    items().add(value);
  }

  /** A new row in the column's target table, appended to this list. */
  public long createAndAddEmbeddedObject() {
    long key = row.getTable().linkTarget(columnKey).addNewRow();
    items().add(key);
    return key;
  }
}
