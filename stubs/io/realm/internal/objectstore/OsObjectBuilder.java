// Stand-in for Realm Java's io.realm.internal.objectstore.OsObjectBuilder: collects a row's values
// by column key, then writes them to a new row or an existing one.
package io.realm.internal.objectstore;

import io.realm.ImportFlag;
import io.realm.RealmList;
import io.realm.internal.OsList;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OsObjectBuilder {
  private final Table table;
  private final Map<Long, Object> values = new LinkedHashMap<>();

  public OsObjectBuilder(Table table, Set<ImportFlag> flags) {
    this.table = table;
  }

  public void addInteger(long columnKey, Number value) {
    values.put(columnKey, value == null ? null : value.longValue());
  }

  public void addFloat(long columnKey, Float value) {
    values.put(columnKey, value);
  }

  public void addBoolean(long columnKey, Boolean value) {
    values.put(columnKey, value);
  }

  public void addString(long columnKey, String value) {
    values.put(columnKey, value);
  }

  public void addByteArray(long columnKey, byte[] value) {
    values.put(columnKey, value);
  }

  public void addNull(long columnKey) {
    values.put(columnKey, null);
  }

  public void addFloatList(long columnKey, RealmList<Float> list) {
    values.put(columnKey, list == null ? new ArrayList<>() : new ArrayList<Object>(list));
  }

  public void addStringList(long columnKey, RealmList<String> list) {
    values.put(columnKey, list == null ? new ArrayList<>() : new ArrayList<Object>(list));
  }

  public void addByteArrayList(long columnKey, RealmList<byte[]> list) {
    values.put(columnKey, list == null ? new ArrayList<>() : new ArrayList<Object>(list));
  }

  /** Object lists are filled by row key after the row exists; here the list starts empty. */
  public <T> void addObjectList(long columnKey, RealmList<T> list) {
    values.put(columnKey, new ArrayList<>());
  }

  private void writeTo(UncheckedRow row) {
    for (Map.Entry<Long, Object> e : values.entrySet()) {
      Object v = e.getValue();
      if (v instanceof ArrayList) {
        OsList list = row.getModelList(e.getKey());
        list.removeAll();
        for (Object item : (ArrayList<?>) v) {
          if (item == null) {
            list.addNull();
          } else if (item instanceof Float) {
            list.addFloat((Float) item);
          } else if (item instanceof String) {
            list.addString((String) item);
          } else {
            list.addBinary((byte[]) item);
          }
        }
      } else if (v == null) {
        row.setNull(e.getKey());
      } else if (v instanceof Long) {
        row.setLong(e.getKey(), (Long) v);
      } else if (v instanceof Float) {
        row.setFloat(e.getKey(), (Float) v);
      } else if (v instanceof Boolean) {
        row.setBoolean(e.getKey(), (Boolean) v);
      } else if (v instanceof String) {
        row.setString(e.getKey(), (String) v);
      } else {
        row.setBinaryByteArray(e.getKey(), (byte[]) v);
      }
    }
  }

  public UncheckedRow createNewObject() {
    UncheckedRow row = table.getUncheckedRow(table.addNewRow());
    writeTo(row);
    return row;
  }

  /** Writes over the row that holds the same primary key, the first column given. */
  public void updateExistingTopLevelObject() {
    Map.Entry<Long, Object> pk = values.entrySet().iterator().next();
    long key = table.findFirstLong(pk.getKey(), ((Number) pk.getValue()).longValue());
    writeTo(table.getUncheckedRow(key == Table.NO_MATCH ? table.addNewRow() : key));
  }

  public void updateExistingEmbeddedObject(RealmObjectProxy embeddedObject) {
    writeTo((UncheckedRow) embeddedObject.realmGet$proxyState().getRow$realm());
  }
}
