/*
 * Serializes a feature flag record as log FI004 version V1: the shared header of code, version and
 * timestamp, then enabled, both ints and transId.
 */
package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

/**
 * 기능 활성화 여부에 대한 데이터 전송.
 */
internal class FlagReportMessage(
  val enabled: Boolean,
  val firstValue: Int,
  val secondValue: Int,
  val transId: String
) : AnalytixLog("FI004", "V1") {

  /**
   * Assigns the given timestamp after the primary constructor has run, so the written record
   * carries that time.
   */
  constructor(
    timestamp: Long,
    enabled: Boolean,
    firstValue: Int,
    secondValue: Int,
    transId: String
  )
      : this(enabled, firstValue, secondValue, transId) {
    this.timestamp = timestamp
  }

  override fun write(writer: BinaryWriter) {
    writer.apply {
      writeString(code)
      writeString(version)
      writeLong(timestamp)
      writeBoolean(enabled)
      writeInt(firstValue)
      writeInt(secondValue)
      writeString(transId)
    }
  }
}
