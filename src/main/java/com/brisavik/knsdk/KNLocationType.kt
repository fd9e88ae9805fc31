/*
 * Kinds of reported position, each tied to an integer code from 0 to 3.
 */
package com.brisavik.knsdk

enum class KNLocationType(
    val value: Int
) {

    KNLocationType_OnRoute(0),
    KNLocationType_Raw(1),
    KNLocationType_VirtualRoute(2),
    KNLocationType_Indoor(3)
}
