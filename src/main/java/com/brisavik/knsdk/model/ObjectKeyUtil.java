package com.brisavik.knsdk.model;

import io.realm.internal.RealmObjectProxy;

/**
 * Returns the object key of a Realm proxy's row.
 */
public final class ObjectKeyUtil {
  /**
   * Returns the same key that ProxyKeyUtil reads and that ListRowAddUtil stores into lists.
   */
  public static long getObjectKey2(RealmObjectProxy proxy) {
    return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
  }
}
