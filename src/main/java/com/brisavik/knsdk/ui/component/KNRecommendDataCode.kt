package com.brisavik.knsdk.ui.component

/**
 * Codes are explicit integers, independent of ordinal position.
 */
enum class KNRecommendDataCode(val value: Int) {
    DataCodeNone(0),
    DataCode20CostDist(1),
    DataCode20Cost(2),
    DataCodeCostDist(3),
    DataCodeCost(4),
    DataCodeDist(5);

    companion object
}
