/*
 * Writes one entry into the session's realm inside a transaction, committing and reopening the
 * realm every 300 writes. Any throwable marks the session out of memory and drops its realm, so
 * later runs return early at the null check.
 */
package com.brisavik.knsdk.mapdata2

import java.io.Serializable

internal class RealmWriteLambda(
    private val session: RealmMapStore,
    private val key: String,
    private val index: Int,
    private val attributes: Map<String, Serializable>
) {

    fun run() {
        // realm is closed and cleared before every write.
        RealmCache.realm?.close()
        RealmCache.realm = null

        val realm = session.realm ?: return
        try {
            // A transaction left open by earlier writes is reused, so up to 300 saves share one
            // commit.
            if (!realm.isInTransaction) {
                session.realm?.beginTransaction()
            }
            RealmMapStore.saveEntry(session, key, index, attributes)
            session.pendingWriteCount += 1
            // Commit in batches and reopen the realm
            if (session.pendingWriteCount >= 300) {
                session.realm?.commitTransaction()
                // Reopening needs currentRealmName; when it is null, the committed realm is kept
                // as it is.
                session.currentRealmName?.let { name ->
                    session.realm?.close()
                    session.realm = null
                    session.realm = RealmCache.fileInStore(name)
                }
                session.pendingWriteCount = 0
            }
        } catch (e: Throwable) {
            session.outOfMemory = true
            try {
                val current = session.realm
                if (current != null) {
                    session.realm = null
                    session.pendingWriteCount = 0
                    if (current.isInTransaction) {
                        current.cancelTransaction()
                        current.close()
                    }
                }
            } catch (_: Throwable) {
            }
        }
    }
}
