/*
 * Writes a plain-text packet usage report from PacketStats to a timestamped file under
 * SnapShot/Data in the app's external files directory, using KNGetZipDir when that directory is
 * unavailable. It runs on the network dispatcher. It prints total kilobytes, then one padded table
 * each for sent and received per-API counts. Any Exception is caught and its stack trace printed
 * rather than propagated.
 */
package com.brisavik.knsdk.packetreport

import com.brisavik.knsdk.KNGetZipDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class ReportLauncher {
  suspend fun launch() = withContext(CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).coroutineContext) {
    try {
      val externalFilesDir = KNSDK.appContext.getExternalFilesDir(null) ?: KNGetZipDir()

      // mkdirs creates SnapShot and Data together when they are missing.
      val dataFile = File("${externalFilesDir}${File.separator}SnapShot${File.separator}Data").also { if (!it.exists()) it.mkdirs() }
      val format = SimpleDateFormat("MM_dd_yy_HH__mm__ss__SSS", Locale.getDefault())
      val now = format.format(System.currentTimeMillis())
      // The millisecond timestamp in the name keeps reports written in the same second apart.
      val file = File(dataFile.toString() + File.separator + "packet_report_" + now + ".txt")

      // Opened in append mode with auto-flush, so each println reaches the file immediately.
      val fw = PrintWriter(FileOutputStream(file.toString(), true), true)
      fw.println("----------------------------------")
      // Bytes are divided by 1024f, so 2048 bytes prints as 2.0 kb.
      fw.println("Total send packet : " + (PacketStats.sentBytes / 1024f) + " kb")
      fw.println("Total receive packet : " + (PacketStats.receivedBytes / 1024f) + " kb")
      fw.println("----------------------------------")
      fw.println("")
      // -------------------------------- SEND TABLE --------------------------------
      fw.println("Data usage per api(Send)")
      fw.println("------------------------------------------------------------------------------|---------------------------")
      fw.println(("                                      Api                                     |   packet(kb)    "))
      fw.println("------------------------------------------------------------------------------|---------------------------")
      PacketStats.sentPerApi.keys.forEach { key ->
        val value = (PacketStats.sentPerApi.get(key) ?: 0L) / 1024f
        // Pad the api name so the separator lines up with the 78-wide header column
        val length = 78 - key.length - 1
        // A 10-character key gives length 67; the loop 0..67 adds 68 spaces, so the key plus
        // padding fills 78 columns and the bar aligns with the header. Keys of 78 or more
        // characters get no padding and push the bar right.
        var space = ""
        if (length >= 0)
          for (i in 0..length) {
            space += " "
          }
        fw.println("$key$space|   $value kb")
      }

      fw.println("")
      // -------------------------------- RECEIVE TABLE --------------------------------
      fw.println("Data usage per api(Receive)")
      fw.println("------------------------------------------------------------------------------|---------------------------")
      fw.println(("                                      Api                                     |   packet(kb)    "))
      fw.println("------------------------------------------------------------------------------|---------------------------")
      // Same padding rule as the send table, applied to received counts.
      PacketStats.receivedPerApi.keys.forEach { key ->
        val value = (PacketStats.receivedPerApi.get(key) ?: 0L) / 1024f
        val length = 78 - key.length - 1
        var space = ""
        if (length >= 0)
          for (i in 0..length) {
            space += " "
          }
        fw.println("$key$space|   $value kb")

      }

      // The writer is closed only on the success path.
      fw.close()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
