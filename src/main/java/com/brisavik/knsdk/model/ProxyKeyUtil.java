package com.brisavik.knsdk.model;

import io.realm.internal.RealmObjectProxy;

/**
 * Reads the object key of a Realm proxy's row and discards it.
 */
public final class ProxyKeyUtil {
  /**
   * State and row are dereferenced without checks, so a null link throws NullPointerException.
   */
  public static void touchObjectKey(RealmObjectProxy proxy) {
    proxy.realmGet$proxyState().getRow$realm().getObjectKey();
  }
}
