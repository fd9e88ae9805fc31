package com.brisavik.knsdk.model;

import io.realm.ProxyState;

/**
 * Returns the name of the table holding the row behind a Realm ProxyState.
 */
public final class ProxyStateUtil {
  /**
   * State, row and table are dereferenced without checks, so any null link throws
   * NullPointerException.
   */
  public static String getTableName(ProxyState state) {
    return state.getRow$realm().getTable().getName();
  }
}
