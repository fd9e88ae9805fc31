package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata.MapInfo
import io.realm.Realm

internal object ModelInsertTask {

    /**
     * No-op when realm is null; a row with the same key is replaced.
     */
    fun insert(record: MapInfo) {
        RealmCache.realm?.executeTransaction { db ->
            insertRecord(record, db)
        }
    }

    private fun insertRecord(record: MapInfo, db: Realm) {
        db.insertOrUpdate(record)
    }
}
