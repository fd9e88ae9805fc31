// Part of the io.realm stand-in (see BaseRealm): reads and writes model fields by their names, as
// Realm's generated proxies would.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class Fields {
  private Fields() {
  }

  /** A field by its Realm name: the name a @RealmField gives it, else its own. */
  static Field find(Class<?> clazz, String name) {
    for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        RealmField rf = f.getAnnotation(RealmField.class);
        String realmName = rf == null ? f.getName() : !rf.value().isEmpty() ? rf.value() : rf.name();
        if (realmName.equals(name) && !Modifier.isStatic(f.getModifiers())) {
          f.setAccessible(true);
          return f;
        }
      }
    }
    throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
  }

  static Field primaryKey(Class<?> clazz) {
    for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.isAnnotationPresent(PrimaryKey.class)) {
          f.setAccessible(true);
          return f;
        }
      }
    }
    return null;
  }

  static boolean isEmbedded(Class<?> clazz) {
    RealmClass rc = clazz.getAnnotation(RealmClass.class);
    return rc != null && rc.embedded();
  }

  static Object get(Object object, Field f) {
    try {
      return f.get(object);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Equality as Realm compares a stored value with a query argument: numbers by value. */
  static boolean same(Object stored, Object value) {
    if (stored instanceof Number && value instanceof Number) {
      if (stored instanceof Float || stored instanceof Double || value instanceof Float || value instanceof Double) {
        return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
      }
      return ((Number) stored).longValue() == ((Number) value).longValue();
    }
    return stored == null ? value == null : stored.equals(value);
  }
}
