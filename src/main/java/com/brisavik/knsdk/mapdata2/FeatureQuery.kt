/*
 * Fetches all FilterLayerSet objects from the RealmMapStore's Realm, unfiltered and unsorted.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.layer.FilterLayerSet
import io.realm.RealmResults

internal class FeatureQuery(private val realmMapStore: RealmMapStore) {
    fun query(): RealmResults<FilterLayerSet>? {
        // The frozen results stay fixed even if the Realm later changes; a null Realm gives null.
        var results = realmMapStore.realm
            ?.where(FilterLayerSet::class.java)
            ?.findAll()
            ?.freeze()

        return results
    }

}
