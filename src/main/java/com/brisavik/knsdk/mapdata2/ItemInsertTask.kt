package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata.MapMeta
import io.realm.Realm

internal object ItemInsertTask {

    /**
     * No-op when realm is null; a row with the same key is replaced.
     */
    fun insert(record: MapMeta) {
        RealmCache.realm?.executeTransaction { db ->
            insertRecord(record, db)
        }
    }

    private fun insertRecord(record: MapMeta, db: Realm) {
        db.insertOrUpdate(record)
    }
}
