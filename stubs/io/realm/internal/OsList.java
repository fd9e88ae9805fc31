// Stand-in for Realm Java's io.realm.internal.OsList: a row's list column, its values or linked
// row keys kept in order in the row's cell.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class OsList {
  private final Row row;
  private final long columnKey;

  public OsList(Row row, long columnKey) {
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

  public void addRow(long targetKey) {
    items().add(targetKey);
  }

  public void setRow(long index, long targetKey) {
    items().set((int) index, targetKey);
  }
}
