/*
 * Handles the final reply of a resource request. On error it closes the store's database helper,
 * sets it to null and passes error() to the callback; on success it passes null.
 */
package com.brisavik.knsdk.mapdata2

import android.database.sqlite.SQLiteOpenHelper
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error

internal class DbCloseCallback(
    private val repository: MapDataStore,
    private val callback: ((KNError?) -> Unit)?,
) : (KNError?, Map<*, *>?) -> Unit { 
    override fun invoke(error: KNError?, result: Map<*, *>?) {
        if (error != null) {
            val helper: SQLiteOpenHelper = repository.dbHelper!!
            helper.close()
            repository.dbHelper = null
            callback?.invoke(error())
        } else {
            callback?.invoke(null)
        }
    }
}
