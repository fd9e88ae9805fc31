// Stand-in for Realm Java's io.realm.RealmObject: the static checks the proxies make on objects.
// An object is managed while one of the in-memory stores holds it, or a proxy is bound to a realm.
package io.realm;

import io.realm.internal.RealmObjectProxy;

public abstract class RealmObject implements RealmModel {
  public static <E extends RealmModel> boolean isManaged(E object) {
    if (object instanceof RealmObjectProxy) {
      ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
      return state != null && state.getRealm$realm() != null;
    }
    return BaseRealm.holds(object);
  }

  /** Unmanaged objects are always valid; managed ones while their realm is open and holds them. */
  public static <E extends RealmModel> boolean isValid(E object) {
    if (object instanceof RealmObjectProxy) {
      ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
      return state.getRealm$realm() != null && !state.getRealm$realm().isClosed() && state.getRow$realm().isValid();
    }
    return true;
  }

  public static <E extends RealmModel> boolean isFrozen(E object) {
    if (object instanceof RealmObjectProxy) {
      ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
      return state.getRealm$realm() != null && state.getRealm$realm().isFrozen();
    }
    return false;
  }
}
