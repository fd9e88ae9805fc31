/*
 * Decodes a big-endian binary block into parking map info, reading fields in this fixed order: one
 * skipped header int, a count of parking lots each read by KNParkingLotInfo's reader, a count of
 * logical levels, a precision int, and a count of area type descriptions. After the precision is
 * read, every lot's bounding box and boundary points are divided by it in place. The reader's
 * position advances with every read, so any change to the read order breaks everything read after
 * it.
 */
package com.brisavik.knsdk.map

import com.brisavik.knsdk.camera.BinaryParser
import com.brisavik.knsdk.camera.ParkingLogicalLevel
import com.brisavik.knsdk.download2.BigEndianReader

/** The name the map data loaders use for the parking map info. */
typealias MapParkingInfo = KNMapInfoParking

data class KNMapInfoParking(
    val parkingLotInfos: List<KNParkingLotInfo>,
    val logicalLevels: List<ParkingLogicalLevel>,
    val precision: Int,
    /*
    * 필드설명: 슬롯 타입별 설명
    * */
    val areaTypeDescMap: Map<KNParkingLotAreaType, String>
) {
    /**
     * Reached through the shared PARSER instance in the companion object.
     */
    internal class MapParkingInfoParser : BinaryParser<KNMapInfoParking>() {
        override fun parseReader(byteReader: BigEndianReader): KNMapInfoParking {
            // Unused header value

            byteReader.readInt()

            // Parking Lot Count & Infos

            val parkingLotInfoNum = byteReader.readInt()
            val parkingLotInfos = ArrayList<KNParkingLotInfo>()
            for (i in 0 until parkingLotInfoNum) {
                // Each lot reader consumes its whole record, so the next lot starts exactly where
                // the previous one ended.
                parkingLotInfos.add(KNParkingLotInfo.ParkingLotInfoReader.read(byteReader))
            }

            // Logical Levels

            val logicalLevelNum = byteReader.readInt()
            val logicalLevels = ArrayList<ParkingLogicalLevel>()
            for (i in 0 until logicalLevelNum) {
                val id = byteReader.readInt()

                val minScale = byteReader.readFloat()
                val maxScale = byteReader.readFloat()

                // The stream holds the id first, but the constructor takes minScale, maxScale, id.
                logicalLevels.add(ParkingLogicalLevel(minScale, maxScale, id))
            }

            // Precision

            val precision = byteReader.readInt()

            // Set Precision

            parkingLotInfos.forEach {
                // Scaling happens in place on the objects just built, so the lots returned already
                // hold divided coordinates. With precision 100, a boundary point x of 12345
                // becomes 123.45. A precision of 0 makes the Int division of the box corners throw
                // ArithmeticException.
                val mbr = it.mbr

                mbr.min.x /= precision
                mbr.min.y /= precision

                mbr.max.x /= precision
                mbr.max.y /= precision

                // Boundary points divide by precision as a Float, so their fractions are kept.
                it.boundaryPoints.forEach {
                    it.x /= precision.toFloat()
                    it.y /= precision.toFloat()
                }
            }

            // ParkingAreaTypes

            val parkingLotAreaTypesNum = byteReader.readInt()
            val areaTypeDescMap = mutableMapOf<KNParkingLotAreaType, String>()
            for (i in 0 until parkingLotAreaTypesNum) {
                val parkingLotAreaTypeId = byteReader.readInt()
                val parkingLotAreaTypeDescLength = byteReader.readInt()
                val parkingLotAreaTypeDesc = byteReader.readString(parkingLotAreaTypeDescLength)
                // Every id outside the known ones maps to UNKNOWN, so several such entries share
                // one key and the last description read wins.
                areaTypeDescMap[KNParkingLotAreaType.fromId(parkingLotAreaTypeId)] = parkingLotAreaTypeDesc
            }

            return KNMapInfoParking(parkingLotInfos, logicalLevels, precision, areaTypeDescMap)
        }
    }

    companion object {
        /**
         * One parser instance is shared by all callers.
         */
        internal val PARSER = MapParkingInfoParser()
    }
}
