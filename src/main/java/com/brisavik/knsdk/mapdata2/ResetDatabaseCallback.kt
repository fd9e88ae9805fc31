/*
 * After a reset, an error closes and clears the owner's helper but still reports null to the
 * callback. Success chains into fetching the parking style through ParkingStyleCallback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

internal class ResetDatabaseCallback(
    private val owner: MapDataStore,
    private val callback: ((KNError?) -> Unit)?,
) : Function1<KNError?, Unit> {

    override fun invoke(p1: KNError?) {
        if (p1 != null) {
            owner.dbHelper?.close()
            owner.dbHelper = null
            callback?.invoke(null)
        } else {
            owner.fetchParkingStyle(
                ParkingStyleCallback(owner, callback)
            )
        }
    }
}
