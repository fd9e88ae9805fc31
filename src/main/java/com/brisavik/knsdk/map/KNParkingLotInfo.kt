/*
 * Reads one parking lot record from a big-endian stream and builds its bounding box. The fields
 * come in this order: the name, the id stored as text, logical levels with descriptions, and
 * integer boundary points. Levels are sorted by descending minScale. The box is computed from the
 * boundary points in unscaled stream units, and KNMapInfoParking later divides both by the
 * precision.
 */
package com.brisavik.knsdk.map

import com.brisavik.knsdk.camera.BinaryParser
import com.brisavik.knsdk.camera.ParkingLotGroup
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader

/** The name the map data loaders use for one parking lot's info. */
typealias ParkingLotInfo = KNParkingLotInfo

data class KNParkingLotInfo(
    val id: Int,
    val name: String,
    val floorInfos: List<ParkingLotGroup>,
    val mbr: MBR,
    val boundaryPoints: List<FloatPoint>
) {
    internal class ParkingLotInfoReader : BinaryParser<KNParkingLotInfo>() {
        /**
         * Delegates to the companion read, so callers such as the map info parser can read a lot
         * without building a reader.
         */
        override fun parseReader(br: BigEndianReader): KNParkingLotInfo = read(br)

        companion object {
            fun read(byteReader: BigEndianReader): KNParkingLotInfo {
                // Name

                val nameLength = byteReader.readInt()
                val name = byteReader.readString(nameLength)

                // Id

                val idLength = byteReader.readInt()
                // The id arrives as a length-prefixed string and is parsed as an Int. Non-numeric
                // text throws NumberFormatException.
                val id = byteReader.readString(idLength).toInt()

                // Logical Levels

                val logicalLevelNum = byteReader.readInt()
                val floorInfos = ArrayList<ParkingLotGroup>()
                for (i in 0 until logicalLevelNum) {
                    val parkingLogicalLevelId = byteReader.readInt()
                    val minScale = byteReader.readFloat()

                    val parkingLogicalLevelDescLength = byteReader.readInt()
                    val parkingLogicalLevelDesc = byteReader.readString(parkingLogicalLevelDescLength)

                    // The stream order is id, minScale, description, but the constructor takes
                    // minScale, id, description.
                    floorInfos.add(ParkingLotGroup(minScale, parkingLogicalLevelId, parkingLogicalLevelDesc))
                }
                // Sorts by descending minScale. Scales 0.5, 2.0 and 1.0 end up as 2.0, 1.0, 0.5.
                if (floorInfos.size > 1) {
                    floorInfos.sortWith() { o1, o2 ->
                        return@sortWith (o2.minScale).compareTo(o1.minScale)
                    }
                }

                // Boundary Points

                val boundaryPointNum = byteReader.readInt()
                val boundaryPoints = ArrayList<FloatPoint>()
                for (i in 0 until boundaryPointNum) {
                    val x = byteReader.readInt()
                    val y = byteReader.readInt()
                    // Coordinates are stored as ints and kept as floats, so the later division by
                    // precision can keep fractions.
                    boundaryPoints.add(IntPoint(x, y).toFloatPoint())
                }

                // MBR

                val intPoints = boundaryPoints.map { it.toIntPoint() }

                // Minimums start at Int.MAX_VALUE and maximums at 0. Points (10,20) and (30,5)
                // give (10,5)-(30,20). With no points the box stays (Int.MAX_VALUE,
                // Int.MAX_VALUE)-(0,0), and a maximum never drops below 0.
                var minX = Int.MAX_VALUE
                var minY = Int.MAX_VALUE
                var maxX = 0
                var maxY = 0
                intPoints.forEach {
                    minX = minOf(minX, it.x)
                    minY = minOf(minY, it.y)
                    maxX = maxOf(maxX, it.x)
                    maxY = maxOf(maxY, it.y)
                }

                val mbr = MBR(
                    IntPoint(minX, minY),
                    IntPoint(maxX, maxY)
                )

                // The box and points returned are still in stream units, before any precision
                // scaling.
                return KNParkingLotInfo(id, name, floorInfos, mbr, boundaryPoints)
            }
        }
    }
}
