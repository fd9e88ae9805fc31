/*
 * Closes and clears both the owner's realm and the shared RealmCache realm.
 */
package com.brisavik.knsdk.mapdata2

internal class RealmCloseAction(
    private val owner: RealmMapStore,
) {
    fun invoke() {
        owner.realm?.close()
        owner.realm = null
        RealmCache.realm?.close()
        RealmCache.realm = null
    }
}
