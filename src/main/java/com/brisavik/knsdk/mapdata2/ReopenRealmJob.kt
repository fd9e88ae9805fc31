/*
 * Closes any cached main Realm and replaces it with a freshly opened map.realm.
 */
package com.brisavik.knsdk.mapdata2

internal class ReopenRealmJob {
    suspend fun run() {
        val mainRealm = RealmCache.realm
        if (mainRealm != null) mainRealm.close()
        RealmCache.realm = RealmCache.fileInStore("map.realm")
    }
}
