/*
 * Handles the reply to a connection-info request on the connection actor. It either forwards the
 * error or reads the conn_server_info object from the JSON bytes and copies its settings onto the
 * connection. When connect is true, it sets the cipher key, host, port, interval and road category
 * mask; otherwise it clears them all. The callback, if present, is called once per reply: with the
 * error, with null on success, or with error() when conn_server_info is missing.
 */
package com.brisavik.knsdk.connection

import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.download2.ConnectionActorLauncher
import org.json.JSONArray
import org.json.JSONObject

class ResponseDispatcher(private val connection: KNConnection, private val callback: ((KNError?) -> Unit)?) : (ByteArray?, KNError?) -> Unit {
    override fun invoke(seq: ByteArray?, err: KNError?) {
        ConnectionActorLauncher.runWithConnectionActor {
            if (err != null) {
                callback?.invoke(err)
            } else {
                // the cipher key is left out of the log
                val logInfo = seq?.let { JsonUtils2.bytesToJSONObject(it) }?.let { JSONObject(it.toString()) }
                logInfo?.optJSONObject("conn_server_info")?.remove("cipher_key")
                KNLogToTag("connection", "==> 커넥션 : 인포요청 $logInfo")
                seq?.let { JsonUtils2.bytesToJSONObject(it) }?.optJSONObject("conn_server_info")?.let {
                    if (it.optBoolean("connect", false)) {
                        connection.aesKey = Base64Utils.decodeBase64(it.optString("cipher_key"))
                        connection.host = it.optString("host")
                        connection.port = it.optInt("port")
                        connection.locationIntervalMs = it.optInt("interval").toLong()
                        val jsonArray: JSONArray? = it.optJSONArray("road_list")
                        // The mask is reset first, so an absent or empty road_list leaves it at 0.
                        connection.categoryMask = 0
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Only the first entry counts: a negative value sets all sixteen low
                            // bits, otherwise one bit is set; for example, 3 gives 1 shl 3 = 8.
                            val tollRoadType = jsonArray.getInt(0)
                            if (tollRoadType < 0) {
                                connection.categoryMask = 0xFFFF
                            } else {
                                connection.categoryMask =  connection.categoryMask or (1 shl tollRoadType)
                            }
                        }
                    } else {
                        connection.aesKey = null
                        connection.host = null
                        connection.port = 0
                        connection.locationIntervalMs = 0
                        connection.categoryMask = 0
                    }
                    callback?.invoke(null)
                } ?: callback?.invoke(error())
            }
        }
    }

}
