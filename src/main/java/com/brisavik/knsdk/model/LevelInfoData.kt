/*
 * Declares six int level fields and a float scale range, minScale and maxScale, for one map level.
 */
package com.brisavik.knsdk.model

/**
 * Level metadata accessors. This interface enforces no order between minScale and maxScale, and
 * its setters accept any float.
 */
interface LevelInfoData {
    var levelKey: Int
    var levelOrder: Int
    var levelNumber: Int
    var labelType: Int
    var scaleCode: Int
    var displayOrder: Int
    var minScale: Float
    var maxScale: Float
}
