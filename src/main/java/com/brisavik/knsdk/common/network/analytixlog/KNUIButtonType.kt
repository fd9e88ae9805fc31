/*
 * Only one button is defined, AnotherRoute, and it is logged as 0.
 */
package com.brisavik.knsdk.common.network.analytixlog

/**
 * value is sent in the button click log.
 */
enum class KNUIButtonType(
    val value: Int
) {
    AnotherRoute(0);
}
