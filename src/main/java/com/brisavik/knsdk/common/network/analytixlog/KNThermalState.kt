/*
 * Device thermal levels as int codes, rising from 0 to 3, with initial as -1.
 */
package com.brisavik.knsdk.common.network.analytixlog

enum class KNThermalState(val value: Int) {
    nominal(0),
    fair(1),
    serious(2),
    critical(3),
    initial(-1);
}
