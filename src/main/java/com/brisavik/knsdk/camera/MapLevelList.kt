/*
 * Decodes a big-endian level list with bounds and per-level records, keeping an id index rebuilt
 * on each assignment of levels. It uses the same layout as MapLevelData but without the scale
 * field.
 */
package com.brisavik.knsdk.camera

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader

internal class MapLevelList {
    var bounds: MBR = MBR(IntPoint(), IntPoint())
    private var levels_ = arrayOf<MapLevelInfo>()
    var levels: Array<MapLevelInfo>
        set(value) {
            levels_ = value
            if (levels_.size != 0) {
                val map = LinkedHashMap<Int, MapLevelInfo>()
                for (level in levels_) {
                    map[level.levelId] = level
                }
                levelsById = map
            }
        }
        get() = levels_

    private var levelsById= hashMapOf<Int, MapLevelInfo>()

    /**
     * Needs both a nonzero max corner and at least one level. A fresh instance is therefore
     * invalid.
     */
    val isValid: Boolean get() {
        return !bounds.max.isZeroPoint() && levels.isNotEmpty()
    }

    /**
     * Layout: int version 1, four corner ints, short count, then six ints and two floats per
     * level. Any other version, or a count not above zero, returns false.
     */
    fun parse(aData: ByteArray): Boolean {
        return BigEndianReader(aData).run {
            val fileVersion = readInt()
            if (fileVersion == 1) {
                bounds = MBR (
                    IntPoint(readInt(), readInt()),
                    IntPoint(readInt(), readInt())
                )
                val levelCount = readShort()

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
