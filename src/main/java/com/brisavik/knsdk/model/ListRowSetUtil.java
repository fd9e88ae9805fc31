package com.brisavik.knsdk.model;

import io.realm.internal.OsList;
import io.realm.internal.RealmObjectProxy;

/**
 * Sets an OsList entry to a Realm proxy's row and returns the sum of offset and step.
 */
public final class ListRowSetUtil {
  /**
   * Replaces the entry at index with the proxy's row key instead of appending. The sum offset +
   * step wraps on int overflow.
   */
  public static int setRowAndSum(RealmObjectProxy proxy, OsList list, long index, int offset, int step) {
    list.setRow(index, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
    return offset + step;
  }
}
