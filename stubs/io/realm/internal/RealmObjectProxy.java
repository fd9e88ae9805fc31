// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, implemented by the generated
// proxies in src/main/java/io/realm.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
  void realm$injectObjectContext();

  ProxyState<?> realmGet$proxyState();

  /** A detached copy made at some depth of a copy from the realm. */
  final class CacheData<E extends RealmModel> {
    public int minDepth;
    public final E object;

    public CacheData(int minDepth, E object) {
      this.minDepth = minDepth;
      this.object = object;
    }
  }
}
