/*
 * Serializes a failure record as log FI003 version V2, writing code, version and timestamp, then
 * cause, url and transId in that order.
 */
package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

internal class FailureReportMessage(
  val cause: String,
  val url: String,
  val transId: String
) : AnalytixLog("FI003", "V2") {

  override fun write(writer: BinaryWriter) {
    writer.apply {
      writeString(code)
      writeString(version)
      writeLong(timestamp)
      writeString(cause)
      writeString(url)
      writeString(transId)
    }
  }
}
