/*
 * Speed-over alert margins as fractions, such as 0.05f for five percent and 0.0f for the default.
 */
package com.brisavik.knsdk

enum class KNSpeedOverAlertOption(
        val value: Float
) {

    KNSpeedOverDefault(0.0f),
    KNSpeedOver_5_PERCENT(0.05f),
    KNSpeedOver_10_PERCENT(0.1f);

    companion object {
    }

}
