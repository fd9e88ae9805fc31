package com.brisavik.knsdk.model;

import io.realm.RealmList;
import io.realm.internal.objectstore.OsObjectBuilder;

/**
 * Adds an empty RealmList as an object list in an OsObjectBuilder.
 */
public final class ObjectListInit {
  /**
   * Each call passes a new, separate empty RealmList for the given column key.
   */
  public static void addEmptyObjectList(OsObjectBuilder builder, long columnKey) {
    builder.addObjectList(columnKey, new RealmList<>());
  }
}
