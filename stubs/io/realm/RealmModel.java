// Stand-in for Realm Java's io.realm.RealmModel (the marker of storable classes); the real core is
// Android-only native code. See BaseRealm for the in-memory store.
package io.realm;

public interface RealmModel {
}
