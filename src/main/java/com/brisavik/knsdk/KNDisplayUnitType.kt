/*
 * Three display unit kinds with no numeric value attached; compare by constant.
 */
package com.brisavik.knsdk

enum class KNDisplayUnitType(
) {
    DEFAULT,
    IVI,
    AUTO

}
