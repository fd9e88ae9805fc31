// Stand-in for Realm Java's io.realm.internal.OsSchemaInfo: the object schemas of a realm by name.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OsSchemaInfo {
  private final Map<String, OsObjectSchemaInfo> byName = new HashMap<>();

  public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfos) {
    for (OsObjectSchemaInfo info : objectSchemaInfos) {
      byName.put(info.getClassName(), info);
    }
  }

  public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
    OsObjectSchemaInfo info = byName.get(className);
    if (info == null) {
      throw new IllegalArgumentException("Class '" + className + "' is not in the schema.");
    }
    return info;
  }
}
