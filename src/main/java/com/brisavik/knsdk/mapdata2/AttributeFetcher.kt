/*
 * Runs when an earlier request finishes. On error it closes the store's database helper, sets it
 * to null and reports error() instead of the error it received. Otherwise it requests the
 * "attribute" resource of the given type and name for the store's map id and URL as a packet
 * request. DbCloseCallback handles the reply.
 */
package com.brisavik.knsdk.mapdata2

import android.database.sqlite.SQLiteOpenHelper
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error

internal class AttributeFetcher(
    private val repository: MapDataStore,
    private val callback: ((KNError?) -> Unit)?,
    private val requestType: Int,
    private val attributeName: String,
) : (KNError?, Map<*, *>?) -> Unit { 
    override fun invoke(error: KNError?, result: Map<*, *>?) {
        if (error != null) {
            // Requires dbHelper to be non-null at this point.
            val helper: SQLiteOpenHelper = repository.dbHelper!!
            helper.close()
            repository.dbHelper = null
            callback?.invoke(error())
            return
        }

        repository.requestResourceUpdate(
            "attribute",
            requestType,
            repository.mapId,
            repository.mapUrl,
            attributeName,
            KNHttpRequestType.KNHttpRequestType_Packet,
            DbCloseCallback(repository, callback),
        )
    }
}
