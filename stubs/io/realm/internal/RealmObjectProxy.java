// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, implemented by the generated
// proxies in src/main/java/io/realm.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

/**
 * This declares only the proxy-state getter, unlike Realm's interface, which also has
 * realm$injectObjectContext.
 */
public interface RealmObjectProxy extends RealmModel {
  ProxyState<?> realmGet$proxyState();
}
