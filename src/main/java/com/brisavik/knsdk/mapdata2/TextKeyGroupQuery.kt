/*
 * Fetches every LayerGroup object stored in the RealmMapStore's Realm.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.layer.LayerGroup
import io.realm.RealmResults

internal class TextKeyGroupQuery(private val realmMapStore: RealmMapStore) {
    fun query(): RealmResults<LayerGroup>? {
        // The results are frozen, so readers on other threads can use them, and they are null when
        // the Realm is null.
        val results = realmMapStore.realm
            ?.where(LayerGroup::class.java)
            ?.findAll()
            ?.freeze()

        return results
    }
}
