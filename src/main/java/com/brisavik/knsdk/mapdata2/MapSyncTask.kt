/*
 * Each run call makes one pass: classify the entries, write the ready ones, then report the rest.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapcache.ClearFFlagCallback

/**
 * Stores the parking meshes swept out of memory into Realm: the decoded groups that
 * TableCache.classifyEntries returns are written in one transaction, and the completion gets the
 * entries that were not stored (expired, then pending).
 */
internal class MapSyncTask(private val completion: ClearFFlagCallback, private val cache: TableCache) {
    fun run() {
        val (expired, pending, ready) = TableCache.classifyEntries(cache)
        // With no open Realm the write is skipped, but the completion still runs with only the
        // expired and pending lists.
        RealmCache.realm?.executeTransaction { realm -> ready.forEach { realm.insertOrUpdate(it) } }
        completion(arrayListOf(expired, pending))
    }
}
