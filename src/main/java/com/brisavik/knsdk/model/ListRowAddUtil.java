package com.brisavik.knsdk.model;

import io.realm.internal.OsList;
import io.realm.internal.RealmObjectProxy;

/**
 * Adds the row of a Realm proxy to an OsList and returns the sum of two integers.
 */
public final class ListRowAddUtil {
  /**
   * Appends the proxy's row key to the list. The returned a + b wraps on int overflow.
   */
  public static int addRowAndSum(RealmObjectProxy proxy, OsList list, int a, int b) {
    list.addRow(proxy.realmGet$proxyState().getRow$realm().getObjectKey());
    return a + b;
  }
}
