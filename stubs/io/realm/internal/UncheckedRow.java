// Stand-in for Realm Java's io.realm.internal.UncheckedRow: reads and writes one row's cells in
// the in-memory Table.
package io.realm.internal;

import io.realm.RealmFieldType;

public class UncheckedRow implements Row {
  private final Table table;
  private final long key;

  UncheckedRow(Table table, long key) {
    this.table = table;
    this.key = key;
  }

  @Override
  public long getObjectKey() {
    return key;
  }

  @Override
  public Table getTable() {
    return table;
  }

  @Override
  public boolean isValid() {
    return table.hasRow(key);
  }

  @Override
  public long getLong(long columnKey) {
    Object v = table.getValue(key, columnKey);
    return v == null ? 0 : ((Number) v).longValue();
  }

  @Override
  public boolean getBoolean(long columnKey) {
    return Boolean.TRUE.equals(table.getValue(key, columnKey));
  }

  @Override
  public float getFloat(long columnKey) {
    Object v = table.getValue(key, columnKey);
    return v == null ? 0f : ((Number) v).floatValue();
  }

  @Override
  public String getString(long columnKey) {
    return (String) table.getValue(key, columnKey);
  }

  @Override
  public byte[] getBinaryByteArray(long columnKey) {
    return (byte[]) table.getValue(key, columnKey);
  }

  @Override
  public boolean isNull(long columnKey) {
    return table.getValue(key, columnKey) == null;
  }

  @Override
  public boolean isNullLink(long columnKey) {
    return table.getValue(key, columnKey) == null;
  }

  @Override
  public long getLink(long columnKey) {
    Object v = table.getValue(key, columnKey);
    return v == null ? Table.NO_MATCH : (Long) v;
  }

  @Override
  public OsList getModelList(long columnKey) {
    return new OsList(this, columnKey);
  }

  @Override
  public OsList getValueList(long columnKey, RealmFieldType fieldType) {
    return new OsList(this, columnKey);
  }

  @Override
  public void setLong(long columnKey, long value) {
    table.setValue(key, columnKey, value);
  }

  @Override
  public void setBoolean(long columnKey, boolean value) {
    table.setValue(key, columnKey, value);
  }

  @Override
  public void setFloat(long columnKey, float value) {
    table.setValue(key, columnKey, value);
  }

  @Override
  public void setString(long columnKey, String value) {
    table.setValue(key, columnKey, value);
  }

  @Override
  public void setBinaryByteArray(long columnKey, byte[] value) {
    table.setValue(key, columnKey, value);
  }

  @Override
  public void setNull(long columnKey) {
    table.setValue(key, columnKey, null);
  }

  @Override
  public void nullifyLink(long columnKey) {
    table.setValue(key, columnKey, null);
  }

  /** Makes a new row in the column's target table and links it from this row. */
  @Override
  public long createEmbeddedObject(long columnKey, RealmFieldType fieldType) {
    return OsObject.createEmbeddedObject(table, key, columnKey);
  }
}
