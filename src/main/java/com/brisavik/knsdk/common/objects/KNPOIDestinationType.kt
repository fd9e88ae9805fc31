/*
 * Destination is 0 and PickUp is 1 wherever the numeric value is sent.
 */
package com.brisavik.knsdk.common.objects

enum class KNPOIDestinationType(
    val value: Int
) {
    KNPOIDestinationType_Destination(0),
    KNPOIDestinationType_PickUp(1);
}
