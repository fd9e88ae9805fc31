/*
 * Describes one map level as a Realm embedded object held in the levelInfos lists of MapInfo and
 * MapMeta. It carries an integer key, order, number, label type, scale code and display order,
 * plus a float minScale and maxScale. No ordering between minScale and maxScale is enforced here.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.LevelInfoData

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class LevelInfo : RealmModel, LevelInfoData {
    override var levelKey: Int = -1
    override var levelOrder: Int = -1
    override var levelNumber: Int = -1
    override var labelType: Int = -1
    override var scaleCode: Int = -1
    override var displayOrder: Int = -1
    override var minScale: Float = 0f
    override var maxScale: Float = 0f

    /**
     * Arguments map to fields in declaration order: the six Ints first, then the two Floats.
     */
    constructor(levelKey: Int, levelOrder: Int, levelNumber: Int, labelType: Int, scaleCode: Int, displayOrder: Int, minScale: Float, maxScale: Float) {
        this.levelKey = levelKey
        this.levelOrder = levelOrder
        this.levelNumber = levelNumber
        this.labelType = labelType
        this.scaleCode = scaleCode
        this.displayOrder = displayOrder
        this.minScale = minScale
        this.maxScale = maxScale
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(-1, -1, -1, -1, -1, -1, 0f, 0f)

    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
