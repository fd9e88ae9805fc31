/*
 * Fetches all CachedFile records from the RealmMapStore's Realm as one frozen result set.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.realmmodel.CachedFile
import io.realm.RealmResults

internal class StyleQuery(private val realmMapStore: RealmMapStore) {

    fun query(): RealmResults<CachedFile>? {
        // A null Realm short-circuits the chain to null; freeze() detaches the results from later
        // writes.
        var results = realmMapStore.realm
            ?.where(CachedFile::class.java)
            ?.findAll()
            ?.freeze()

        return results
    }
}
