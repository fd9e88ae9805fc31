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

    /** The names the recommend list uses: price rank (lowest, lowest 20%) and nearby ("NORMAL"). */
    companion object {
        val RANGE_AVERAGE_PRICE_NORMAL_OPT = DataCode20CostDist
        val RANGE_AVERAGE_PRICE_OPT = DataCode20Cost
        val AVERAGE_PRICE_NORMAL_OPT = DataCodeCostDist
        val AVERAGE_PRICE_OPT = DataCodeCost
        val LOCATION_NORMAL_OPT = DataCodeDist
    }
}
