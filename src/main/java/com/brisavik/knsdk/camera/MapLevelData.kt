/*
 * Decodes a big-endian map-level file into bounds, a scale and an array of per-level records, with
 * an id index rebuilt whenever levels is assigned.
 */
package com.brisavik.knsdk.camera

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader

internal class MapLevelData {
    var bounds: MBR = MBR(IntPoint(), IntPoint())
    var origin: IntPoint? = null
    var scale = 0.0f
    var levelCount: Short = 0

    private var levels_: Array<MapLevelInfo> = arrayOf()
    var levels: Array<MapLevelInfo>
        set(value) {
            levels_ = value
            if (value.size != 0) {
                val map = LinkedHashMap<Int, MapLevelInfo>()
                for (level in levels_) {
                    map[level.levelId] = level
                }
                levelsById = map
            }
        }
        get() = levels_

    private var levelsById = hashMapOf<Int, MapLevelInfo>()

    /**
     * A zero max corner counts as no bounds, which is the state before a successful parse.
     */
    val hasBounds: Boolean get() = !bounds.max.isZeroPoint()
    fun hasLevels(): Boolean = levels.isNotEmpty()

    /**
     * Layout: int version (must be 1), four ints for min and max corners, int scale, short count,
     * then six ints and two floats per level. Returns false for another version or a count of zero
     * or less, leaving fields already read in place.
     */
    fun parse(aData: ByteArray): Boolean {
        return BigEndianReader(aData).run {
            val fileVersion = readInt()
            if (fileVersion == 1) {
                bounds = MBR (
                        IntPoint(readInt(), readInt()),
                        IntPoint(readInt(), readInt())
                )

                scale = readInt().toFloat()
                levelCount = readShort()

                if (levelCount > 0) {
                    levels = Array(levelCount.toInt()) {
                        MapLevelInfo(
                                readInt(),
                                readInt(),
                                readInt(),
                                readInt(),
                                readInt(),
                                readInt(),
                                readFloat(),
                                readFloat()
                        )
                    }
                    return true
                }
            }
            return false
        }
    }
}
