package com.brisavik.knsdk.download

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.ResultInfoMessage
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.GeoDownloadManager

/**
 * Turns a (bytes, error) response into the (error, url, md5) callback for one request key.
 */
class MapFileDownloadCallback
internal constructor(
    private val manager: GeoDownloadManager,
    private val requestKey: String,
    private val callback: (KNError?, String?, String?) -> Unit,
    private val mapFileName: String?,
) : (ByteArray?, KNError?) -> Unit {

    private fun geoFileDownloadThreadContextV2(error: KNError?, responseData: ByteArray?) {
        // A transport error logs result code 1 and is passed on with no url or md5.
        if (error != null) {
            KNSDK.sharedAnalytixLogManager()?.addLog(
                ResultInfoMessage(
                    1,
                    requestKey,
                    KNSDK.sharedConnection()?.transId ?: ""
                )
            )
            callback(error, null, null)
        } else {
            val responseJson = if (responseData != null) {
                JsonUtils2.bytesToJSONObject(responseData)
            } else {
                null
            }

            var url: String? = null
            var md5: String? = null

            // url and md5 stay null when the body is absent or does not parse as JSON.
            if (responseJson != null) {
                url = responseJson.optString("url", null)
                md5 = responseJson.optString("md5", null)
            }

            // A missing url or md5 still reaches the callback with a null error; code 0 is logged
            // only for names containing ".info".
            if (url.isNullOrEmpty() || md5.isNullOrEmpty()) {
                if (
                    this.mapFileName?.contains(".info") == true
                ) {
                    KNSDK.sharedAnalytixLogManager()?.addLog(
                        ResultInfoMessage(
                            0,
                            requestKey,
                            KNSDK.sharedConnection()?.transId ?: ""
                        )
                    )
                }
            }
            callback(null, url, md5)
        }
    }

    override fun invoke(responseData: ByteArray?, error: KNError?) {
        geoFileDownloadThreadContextV2(error, responseData)
    }
}
