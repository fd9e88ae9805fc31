/*
 * Fetches every BaseLayerSet object stored in the RealmMapStore's Realm.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.layer.BaseLayerSet
import io.realm.RealmResults

internal class EntryQuery(private val realmMapStore: RealmMapStore) {
    fun query(): RealmResults<BaseLayerSet>? {
        // Freezing yields an immutable snapshot readable from any thread; a null Realm makes the
        // result null.
        var results = realmMapStore.realm
            ?.where(BaseLayerSet::class.java)
            ?.findAll()
            ?.freeze()

        return results
    }
}
