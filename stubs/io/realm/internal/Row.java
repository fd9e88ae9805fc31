// Stand-in for Realm Java's io.realm.internal.Row: one object's row in a Table (see Table).
package io.realm.internal;

import io.realm.RealmFieldType;

public interface Row {
  long getObjectKey();

  Table getTable();

  boolean isValid();

  long getLong(long columnKey);

  boolean getBoolean(long columnKey);

  float getFloat(long columnKey);

  String getString(long columnKey);

  byte[] getBinaryByteArray(long columnKey);

  boolean isNull(long columnKey);

  boolean isNullLink(long columnKey);

  long getLink(long columnKey);

  OsList getModelList(long columnKey);

  OsList getValueList(long columnKey, RealmFieldType fieldType);

  void setLong(long columnKey, long value);

  void setBoolean(long columnKey, boolean value);

  void setFloat(long columnKey, float value);

  void setString(long columnKey, String value);

  void setBinaryByteArray(long columnKey, byte[] value);

  void setNull(long columnKey);

  void nullifyLink(long columnKey);

  long createEmbeddedObject(long columnKey, RealmFieldType fieldType);
}
