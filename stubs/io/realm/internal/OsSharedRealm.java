// Stand-in for Realm Java's io.realm.internal.OsSharedRealm: the version a realm instance reads.
package io.realm.internal;

import io.realm.BaseRealm;

public final class OsSharedRealm {
  private final BaseRealm realm;

  public OsSharedRealm(BaseRealm realm) {
    this.realm = realm;
  }

  /** The number of write transactions committed to the realm's file so far. */
  public Long getVersionID() {
    return realm.getStoreVersion();
  }
}
