package com.brisavik.knsdk.common.protocol

import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

/**
 * 바이트 배열과 함께 전달된 데이터를 Deserialize, Serialize를 이용해서 자료형으로 변환 시키거나 자료형을 바이트 배열로 변환 시키는 interface 입니다.
 */
internal interface KNSerializable {

	/**
	 * Fills this object from the reader; the result reports whether that succeeded.
	 */
	fun deSerialize(reader: BigEndianReader) : Boolean

	fun serialize(writer: BinaryWriter)
}
