/*
 * Continues after a database open. On an error it closes and clears the store's dbHelper and
 * reports the error to onComplete. Otherwise it requests text/text.info and routes the result
 * through MeshErrorCallback to CtlMapInfoCallback, which carries the same onComplete.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.ResourceManager

internal class DbOpenCallback(
    private val helper: MapDataStore,
    private val onComplete: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        if (error != null) {
            helper.dbHelper?.close()
            helper.dbHelper = null
            onComplete?.invoke(error)
            return
        }

        // Request the attribute text info next
        val jobCtlInfo = CtlMapInfoCallback(helper, onComplete)
        helper.requestResourceUpdate("attribute", 1000, helper.mapId, helper.mapUrl, "text/text.info",
            KNHttpRequestType.KNHttpRequestType_Packet, MeshErrorCallback(jobCtlInfo))
    }
}
