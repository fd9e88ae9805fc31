/*
 * Records GPS and fused location fixes as binary entries while a trip transaction is active, then
 * posts them, Base64-encoded inside JSON, to the route-gps gateway endpoint. start registers this
 * object as a location receiver and opens a buffer. Each fix arriving through
 * didReceiveLocationData is serialized and appended. sendLogs then packs a header and all buffered
 * entries into one payload. The buffer, the count and the transaction id are shared by these paths
 * and guarded by the instance monitor.
 */
package com.brisavik.knsdk.gpsupload

import android.location.Location
import com.brisavik.knsdk.KNGPSProvider
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.bytesToJSONObject
import com.brisavik.knsdk.codec.encodeBase64String
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.KNLocationReceiver
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.netclient.HttpRequests.createPacketRequestWithCallback
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class GpsUploader : KNLocationReceiver {
    /**
     * Null until the first start. Each start or transaction change replaces it with a fresh list
     * instead of clearing it.
     */
    private var logBuffer: CopyOnWriteArrayList<BinaryWriter>? = null
    /**
     * Once this is true, start takes the transaction-change branch instead of registering again.
     */
    var running = false
    /**
     * Counts entries added since the last buffer reset and is written into the sendLogs header, so
     * it must stay equal to the list's size.
     */
    private var logCount = 0
    private var transId: String? = null

    /**
     * Both branches hold the same lock as the append in handleLocation and as sendLogs, so a
     * buffer swap cannot interleave with either.
     */
    fun start(aTransId: String) {
        synchronized(this)
        {
            KNLog("====>> before transId = $transId after transId = $aTransId ")
            if (!running) {
                KNLog("====>> start gpsUploader")
                KNLogToTag("gpsUploader", "====> GPS 로깅 시작.")
                transId = aTransId
                Calendar.getInstance(Locale.getDefault())
                logCount = 0
                logBuffer = CopyOnWriteArrayList<BinaryWriter>()
                running = true
                // Registration happens only on the first start. If sharedGpsManager returns null,
                // no fixes arrive, yet running is still true.
                KNSDK.sharedGpsManager()?.requestLocationUpdate(this)
            } else {
                // A new transaction flushes the logs collected so far.
                if (transId != null && transId!! != aTransId) {
                    KNLog("====>> transId Changed!!!!")
                    // sendLogs re-enters this object's monitor, which the reentrant lock allows.
                    // It packs the old transId before that value is replaced below.
                    sendLogs()
                    transId = aTransId
                    Calendar.getInstance(Locale.getDefault())
                    logCount = 0
                    logBuffer = CopyOnWriteArrayList<BinaryWriter>()
                }
            }
        }
    }

    /**
     * Drops fixes that arrive before start, as well as any provider other than GPS or fused. The
     * write order below is the entry's wire layout.
     */
    fun handleLocation(aGpsData: KNGPSData, aLocation: Location) {
        if (!this.running) {
            return
        }

        if (aGpsData.provider == KNGPSProvider.KNGPSProvider_GPS || aGpsData.provider == KNGPSProvider.KNGPSProvider_Fused) {
            // The entry is built outside the lock, so only the list append and the count bump run
            // under it.
            val gpsLoggingEntryWriter = BinaryWriter()
            gpsLoggingEntryWriter.writeDouble(aLocation.latitude)
            gpsLoggingEntryWriter.writeDouble(aLocation.longitude)
            // toShort wraps values outside the Short range, so an altitude of 70000 becomes 4464.
            gpsLoggingEntryWriter.writeShort(aGpsData.altitude.toShort())
            gpsLoggingEntryWriter.writeShort(aGpsData.speed.toShort())
            gpsLoggingEntryWriter.writeShort(aGpsData.angle.toShort())
            gpsLoggingEntryWriter.writeByte(if (aGpsData.valid) 1 else 0)
            gpsLoggingEntryWriter.writeByte(if (aGpsData.isOrigin) 1 else 0)
            gpsLoggingEntryWriter.writeInt(aGpsData.estimatedTimeLag.toInt())
            gpsLoggingEntryWriter.writeShort(aGpsData.hdop.toShort())
            gpsLoggingEntryWriter.writeShort(aGpsData.vdop.toShort())
            // This records the fix's own timestamp in epoch milliseconds, not the time it was
            // received.
            gpsLoggingEntryWriter.writeLong(aGpsData.timestamp.timeInMillis)
            // 0 for the GPS provider, 1 for the fused provider
            gpsLoggingEntryWriter.writeByte(if (aGpsData.provider == KNGPSProvider.KNGPSProvider_GPS) 0 else 1)
            gpsLoggingEntryWriter.writeByte(if (KNSDK.carInterface) 1 else 0 )

            KNLogToTag("gpsUploader", "$aGpsData" + " , " + "$aLocation")

            // Appending and incrementing together under the lock keeps logCount in step with the
            // list that sendLogs reads.
            synchronized(this)
            {
                logBuffer?.add(gpsLoggingEntryWriter)
                logCount += 1
            }
        } else {
            return
        }
    }

    override fun didReceiveLocationData(aGpsData: KNGPSData, aLocation: Location) {
        handleLocation(aGpsData, aLocation)
    }

    /**
     * Mock locations are ignored, so simulated drives add nothing to the log.
     */
    override fun didReceiveLocationDataFromMock(aLocation: Location) {
        return
    }

    /**
     * A single stateless callback shared by all uploads. It returns on a transport error, a null
     * body, unparseable JSON or a true result field, and otherwise reads error_code and
     * error_message.
     */
    private class UploadCallback : Function2<ByteArray?, KNError?, Unit> {

        override fun invoke(data: ByteArray?, error: KNError?) {
            if (error != null || data == null                                    ) {
                return
            }

            val json = data.bytesToJSONObject()
            if (json == null || json.optBoolean("result")) {
                return
            }

            val error_code = json.optString("error_code",                )
            val msg = json.optString("error_message", "")
        }

        companion object {

            val instance = UploadCallback()
        }
    }

    /**
     * The payload is a format byte 13 matching fmt_ver, then the transaction id, a constant int,
     * the entry count, and every entry's bytes back to back. It runs under the lock, so no entry
     * is appended mid-pack. The buffer and count are not reset here, and only start with a new
     * transId replaces them.
     */
    fun sendLogs() {
        synchronized(this) {
            val writer = BinaryWriter()
            writer.writeByte(13)
            writer.writeByteString(transId)
            writer.writeInt(25081401)
            writer.writeInt(logCount)

            if (logBuffer != null && !logBuffer!!.isEmpty()) {
                for (entry in logBuffer!!) {
                    writer.writeBytes(entry.toByteArray()!!)
                }
            }

            KNLogToTag("gpsUploader", "===> GPS 로그 전송!")
            KNLogToTag("gpsUploader", "=====================================================================================")
            KNLogToTag("gpsUploader", "=======> 로그 갯수 : $logCount")
            KNLogToTag("gpsUploader", "-------------------------------------------------------------------------------------")


            val extra = JSONObject()
            extra.put("fmt_ver", 13)
            // The whole binary log travels as one NO_WRAP Base64 string in the JSON body.
            extra.put("log_data", writer.toByteArray()?.encodeBase64String())

            val sendUrl = KNGetUrlForGWServer("api/v1/route-gps")
            val request = createPacketRequestWithCallback(sendUrl, extra, UploadCallback.instance)
            // The request is started while the lock is still held, and its reply is handled by
            // UploadCallback.instance.
            KNAbsRetrofitClient.start2(request)
        }
    }

}
