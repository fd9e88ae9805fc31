/*
 * Records one entry-state update in the batch Realm and counts pending writes. Every 300 writes it
 * commits and reopens the batch file. The main cached Realm is closed and cleared first. On any
 * failure the job sets outOfMemory, detaches the batch Realm, resets the count and cancels an open
 * transaction.
 */
package com.brisavik.knsdk.mapdata2

internal class RealmBatchSaveJob(
    private val batch: RealmMapStore,
    private val key: String,
    private val zoom: Int,
    private val row: Int
) {
    suspend fun run() {
        // Close the main Realm before the batch insert
        RealmCache.realm?.let { mainRealm -> mainRealm.close(); RealmCache.realm = null }
        // If the batch has no Realm, the job returns here, but only after the main Realm has
        // already been closed.
        val r = batch.realm ?: return
        try {
            if (!r.isInTransaction) batch.realm?.beginTransaction()
            RealmMapStore.updateEntryState(batch, key, zoom, row)
            batch.pendingWriteCount++
            // Commit and reopen the batch Realm every 300 writes
            if (batch.pendingWriteCount >= 300) {
                batch.realm?.commitTransaction()
                val fileName = batch.currentRealmName
                // Without a file name, the committed Realm stays open and the count still resets
                // to zero.
                if (fileName != null) {
                    batch.realm?.close()
                    batch.realm = null
                    batch.realm = RealmCache.fileInStore(fileName)
                }
                batch.pendingWriteCount = 0
            }
        } catch (e: Throwable) {
            // Drop the batch Realm and cancel its open transaction
            batch.outOfMemory = true
            try {
                val realm = batch.realm
                if (realm != null) {
                    batch.realm = null
                    batch.pendingWriteCount = 0
                    if (realm.isInTransaction) {
                        realm.cancelTransaction()
                        realm.close()
                    }
                }
            } catch (_: Throwable) { }
        }
    }
}
