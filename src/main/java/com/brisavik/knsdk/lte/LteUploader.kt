/*
 * Collects LTE serving-cell readings from cell-signal callbacks and uploads them as one binary log
 * when the connection ends. Each onCellInfoUpdated call appends at most one encoded record to logs
 * and increments logCount. onDisconnected unregisters from CellSignalMonitor, stops its polling
 * once no listener is left, and then calls upload. upload puts a header in front of the records
 * and posts the Base64 body as JSON. Before callbacks arrive, logs and startTime must be non-null
 * and running must be true.
 */
package com.brisavik.knsdk.lte

import android.telephony.CellIdentityLte
import android.telephony.CellInfo
import android.telephony.CellInfoLte
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.cellsignal.CellSignalListener
import com.brisavik.knsdk.cellsignal.CellSignalMonitor
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.netclient.HttpRequests
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import java.util.Timer

internal class LteUploader : CellSignalListener {
    /**
     * Encoded per-reading records in arrival order. onCellInfoUpdated throws if an LTE reading
     * arrives while this is still null.
     */
    var logs: ArrayList<BinaryWriter>? = null
    /**
     * onDisconnected acts only while this is true, and this class only ever clears it.
     */
    var running = false
    /**
     * Incremented with each appended record and written into the upload header as the record
     * count.
     */
    var logCount = 0
    var deviceId = ""
    /**
     * Start of the logging span. upload dereferences it with !!, so it must be set before the
     * disconnect.
     */
    var startTime: Calendar? = null

    override fun onDisconnected() {
        if (running) {
            KNLogToTag("lteUploader", "====> LTE 로깅 종료.")
            // Cleared before unregistering and uploading, so a repeated disconnect callback does
            // nothing.
            running = false
            val monitor = CellSignalMonitor

            // Serialises the listener removal and timer check with any other code that
            // synchronises on CellSignalMonitor.
            kotlin.synchronized(monitor) {
                CellSignalMonitor.listeners.remove(this)
                if (CellSignalMonitor.listeners.isEmpty()) {
                    val pollTimer: Timer? = CellSignalMonitor.pollTimer
                    if (pollTimer != null) {
                        pollTimer.cancel()
                        // A cancelled java.util.Timer cannot schedule again, so the field is
                        // cleared rather than left pointing at a dead timer.
                        CellSignalMonitor.pollTimer = null
                    }
                }
            }

            // Runs after the lock is released, so building the request does not hold the monitor.
            upload()
        }
    }

    fun upload() {
        val now = Calendar.getInstance(Locale.getDefault())
        val monitor = CellSignalMonitor
        val operator = monitor.getOperatorCode()
        // Header: format, device, operator, version, time span and record count; the records follow
        val writer = BinaryWriter()
        writer.writeByte(0)
        writer.writeByteString(this.deviceId)
        // A missing operator code is sent as the string -1.
        writer.writeByteString(operator ?: "-1")
        writer.writeInt(25081401)
        // Throws NullPointerException if startTime was never set.
        writer.writeLong(startTime!!.timeInMillis)
        writer.writeLong(now.timeInMillis)
        writer.writeInt(logCount)
        val logEntries = logs

        // A null or empty list still produces and sends a header-only log.
        if (logEntries != null && logEntries.isNotEmpty()) {
            for (entry in logEntries) {
                // Records are joined with no delimiters, and each keeps the field order written in
                // onCellInfoUpdated.
                writer.writeBytes(entry.toByteArray()!!)
            }
        }

        KNLogToTag("lteUploader", "===> LTE 로그 전송!")
        KNLogToTag("lteUploader", "=====================================================================================")
        KNLogToTag("lteUploader", "=======> 로그 갯수 : $logCount")
        KNLogToTag("lteUploader", "-------------------------------------------------------------------------------------")
        val payload = JSONObject()
        payload.put("fmt_ver", 0)
        val byteArray = writer.toByteArray()
        // If toByteArray returns null, JSONObject.put receives null, which removes log_data
        // instead of storing it.
        payload.put("log_data", byteArray?.let { Base64Utils.encodeBase64String(it) })

        val requests = HttpRequests.createPacketRequestWithCallback(
            KNGetUrlForGWServer("api/v1/lte-cell"),
            payload
        ) { response: ByteArray?, error: KNError? ->
            if (error == null && response != null) {
                val parsed = JsonUtils2.bytesToJSONObject(response)

                if (parsed != null) {
                    // optBoolean yields false when result is missing or not a boolean, so such
                    // replies take the failure branch.
                    if (!parsed.optBoolean("result")) {
                        val errorCode = parsed.optString("error_code")
                        val errorMessage = parsed.optString("error_message", "")
                    }
                }
            }
        }
        // Returns without waiting, and the reply is handled later in the callback above.
        KNAbsRetrofitClient.start2(requests)
    }

    override fun onCellInfoUpdated(aCellInfos: List<CellInfo>) {
        if (aCellInfos.isEmpty()) {
            return
        } else {
            for (cellInfo in aCellInfos) {
                // Only the first LTE cell with a usable PCI is recorded per update, because the
                // method returns right after appending it.
                if (cellInfo is CellInfoLte) {
                    val primaryCell: CellIdentityLte = cellInfo.cellIdentity
                    // An unavailable pci (Integer.MAX_VALUE) keeps only its low 16 bits under
                    // toShort and becomes -1, which the range check rejects.
                    val receivedPci: Short = primaryCell.pci.toShort()
                    // LTE physical cell ids range from 0 to 503
                    if (receivedPci.toInt() < 0 || receivedPci >= 504) {
                        // For example, pci 503 is kept, while 504 or the -1 from an unavailable
                        // value moves on to the next cell.
                        continue
                    }

                    val receivedEarfcn: Short = primaryCell.earfcn.toShort()
                    val timeStamp: Long = Calendar.getInstance(Locale.getDefault()).timeInMillis
                    val rssi: Short = cellInfo.cellSignalStrength.dbm.toShort()
                    val rssnr: Short = cellInfo.cellSignalStrength.rssnr.toShort()
                    val writer: BinaryWriter = BinaryWriter()
                    writer.writeShort(receivedPci)
                    writer.writeShort(receivedEarfcn)
                    writer.writeLong(timeStamp)
                    writer.writeShort(rssi)
                    writer.writeShort(rssnr)
                    // Throws NullPointerException if logs was never assigned.
                    logs!!.add(writer)
                    logCount += 1
                    return
                }
            }
            // Reached when no entry is an LTE cell with a valid PCI, so nothing is logged.
            return
        }
    }
}
