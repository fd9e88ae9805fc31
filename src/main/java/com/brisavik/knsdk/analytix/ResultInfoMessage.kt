package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

/**
 * 결과 정보 프로토콜
 * @property resultCode 결과 코드
 * @property infoByCause 결과 원인 기입
 * @property transId 전송 아이디
 */
internal class ResultInfoMessage(
  val resultCode: Int,
  val infoByCause: String,
  val transId: String
) :
  AnalytixLog("RI000", "V3") {

  /**
   * Same layout as ResultCodeMessage; only the code and version written first differ.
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
