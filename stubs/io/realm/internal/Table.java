// Stand-in for Realm Java's io.realm.internal.Table: a realm's rows of one class, kept in memory
// as cells by column key. The "native" statics find the table by its pointer, a plain id here.
package io.realm.internal;

import io.realm.BaseRealm;
import io.realm.exceptions.RealmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Table {
  public static final long NO_MATCH = -1;
  private static final Map<Long, Table> byPointer = new ConcurrentHashMap<>();
  private static final AtomicLong pointers = new AtomicLong();

  private final String name;
  private final BaseRealm realm;
  private final long pointer = pointers.incrementAndGet();
  private final Map<Long, Map<Long, Object>> rows = new LinkedHashMap<>();
  private long nextKey;

  public Table(String name, BaseRealm realm) {
    this.name = name;
    this.realm = realm;
    byPointer.put(pointer, this);
  }

  public long getNativePtr() {
    return pointer;
  }

  public String getName() {
    return name;
  }

  public synchronized long addNewRow() {
    rows.put(nextKey, new HashMap<>());
    return nextKey++;
  }

  synchronized boolean hasRow(long key) {
    return rows.containsKey(key);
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

  /** The table that the rows linked from a column of this one stand in. */
  public Table linkTarget(long columnKey) {
    return realm.getTable(name + "." + columnKey);
  }

  public UncheckedRow getUncheckedRow(long key) {
    return new UncheckedRow(this, key);
  }

  public synchronized long findFirstLong(long columnKey, long value) {
    for (Map.Entry<Long, Map<Long, Object>> e : rows.entrySet()) {
      Object v = e.getValue().get(columnKey);
      if (v instanceof Number && ((Number) v).longValue() == value) {
        return e.getKey();
      }
    }
    return NO_MATCH;
  }

  public void setLong(long columnKey, long rowKey, long value, boolean isDefault) {
    setValue(rowKey, columnKey, value);
  }

  public void setBoolean(long columnKey, long rowKey, boolean value, boolean isDefault) {
    setValue(rowKey, columnKey, value);
  }

  public void setFloat(long columnKey, long rowKey, float value, boolean isDefault) {
    setValue(rowKey, columnKey, value);
  }

  public void setString(long columnKey, long rowKey, String value, boolean isDefault) {
    setValue(rowKey, columnKey, value);
  }

  public void setBinaryByteArray(long columnKey, long rowKey, byte[] value, boolean isDefault) {
    setValue(rowKey, columnKey, value);
  }

  public void setNull(long columnKey, long rowKey, boolean isDefault) {
    setValue(rowKey, columnKey, null);
  }

  public void setLink(long columnKey, long rowKey, long targetKey, boolean isDefault) {
    setValue(rowKey, columnKey, targetKey);
  }

  static Table of(long pointer) {
    return byPointer.get(pointer);
  }

  public static long nativeFindFirstInt(long pointer, long columnKey, long value) {
    return of(pointer).findFirstLong(columnKey, value);
  }

  public static void nativeSetLong(long pointer, long columnKey, long rowKey, long value, boolean isDefault) {
    of(pointer).setValue(rowKey, columnKey, value);
  }

  public static void nativeSetBoolean(long pointer, long columnKey, long rowKey, boolean value, boolean isDefault) {
    of(pointer).setValue(rowKey, columnKey, value);
  }

  public static void nativeSetFloat(long pointer, long columnKey, long rowKey, float value, boolean isDefault) {
    of(pointer).setValue(rowKey, columnKey, value);
  }

  public static void nativeSetString(long pointer, long columnKey, long rowKey, String value, boolean isDefault) {
    of(pointer).setValue(rowKey, columnKey, value);
  }

  public static void nativeSetByteArray(long pointer, long columnKey, long rowKey, byte[] value, boolean isDefault) {
    of(pointer).setValue(rowKey, columnKey, value);
  }

  public static void nativeSetNull(long pointer, long columnKey, long rowKey, boolean isDefault) {
    of(pointer).setValue(rowKey, columnKey, null);
  }

  public static void nativeNullifyLink(long pointer, long columnKey, long rowKey) {
    of(pointer).setValue(rowKey, columnKey, null);
  }

  public static void throwDuplicatePrimaryKeyException(Object value) {
    throw new RealmException("Primary key value already exists: " + value + " .");
  }
}
