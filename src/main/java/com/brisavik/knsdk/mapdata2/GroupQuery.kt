/*
 * Fetches every TrafficObjectSet object held in the RealmMapStore's Realm.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.layer.TrafficObjectSet
import io.realm.RealmResults

internal class GroupQuery(private val realmMapStore: RealmMapStore) {
    fun query(): RealmResults<TrafficObjectSet>? {
        // The safe-call chain returns null when the Realm is null; otherwise it returns a frozen
        // snapshot usable across threads.
        var results = realmMapStore.realm
            ?.where(TrafficObjectSet::class.java)
            ?.findAll()
            ?.freeze()

        return results
    }

}
