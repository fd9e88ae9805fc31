package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

/**
 * @property resultCode 결과 코드
 * @property infoByCause 결과 원인 기입
 * @property transId 전송 아이디
 */
internal class ResultCodeMessage(
  val resultCode: Int,
  val infoByCause: String,
  val transId: String
) :
  AnalytixLog("RI002", "V1") {

  /**
   * Fixes resultCode at 2 and replaces the inherited timestamp with the one passed in.
   */
  constructor(infoByCause: String, timestamp: Long, transId: String)
      : this(2, infoByCause, transId) {
    this.timestamp = timestamp
  }

  /**
   * Field order is the wire layout.
   */
  override fun write(writer: BinaryWriter) {
    writer.apply {
      writeString(code)
      writeString(version)
      writeLong(timestamp)
      writeInt(resultCode)
      writeString(infoByCause)
      writeString(transId)
    }
  }
}
