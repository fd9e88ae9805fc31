// Stand-in for Realm Java's io.realm.internal.OsObjectSchemaInfo: a class's name and its persisted
// properties in order; a property's position is its column key.
package io.realm.internal;

import io.realm.RealmFieldType;
import java.util.ArrayList;
import java.util.List;

public class OsObjectSchemaInfo {
  private final String className;
  private final List<String> properties;

  OsObjectSchemaInfo(String className, List<String> properties) {
    this.className = className;
    this.properties = properties;
  }

  public String getClassName() {
    return className;
  }

  /** The column key of a property, or -1 when the class has no such property. */
  public long getPropertyKey(String name) {
    return properties.indexOf(name);
  }

  public static final class Builder {
    private final String className;
      private final List<String> properties = new ArrayList<>();

    public Builder(String publicName, String internalName, boolean embedded, int persistedCount, int computedCount) {
      this.className = internalName;
      }

    public Builder addPersistedProperty(String publicName, String internalName, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
      properties.add(internalName);
      return this;
    }

    public Builder addPersistedLinkProperty(String publicName, String internalName, RealmFieldType type, String linkedClassName) {
      properties.add(internalName);
      return this;
    }

    public Builder addPersistedValueListProperty(String publicName, String internalName, RealmFieldType type, boolean required) {
      properties.add(internalName);
      return this;
    }

    public OsObjectSchemaInfo build() {
      return new OsObjectSchemaInfo(className, properties);
    }
  }
}
