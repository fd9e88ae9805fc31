package com.brisavik.knsdk.mapdata2

/**
 * Swaps the main Realm for a new handle on "map.realm", closing any previous one first.
 */
internal class ReopenRealmJob {
    suspend fun run() {
        val mainRealm = RealmHolder.realm
        if (mainRealm != null) mainRealm.close()
        RealmHolder.realm = RealmHolder.fileInStore("map.realm")
    }
}
