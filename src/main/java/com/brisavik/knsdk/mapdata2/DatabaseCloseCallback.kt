package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

/**
 * Closes the owner's database helper when an error is reported, then forwards the result.
 */
class DatabaseCloseCallback(
    private val owner: MapDataStore,
    private val callback: ((KNError?) -> Unit)?
) : Function1<KNError?, Unit> {

    override fun invoke(p1: KNError?) {
        // Clearing the field after closing leaves later users seeing null, not a closed helper.
        if (p1 != null) {
            owner.sqliteHelper?.close()
            owner.sqliteHelper = null
        }
        callback?.invoke(p1)
    }
}
