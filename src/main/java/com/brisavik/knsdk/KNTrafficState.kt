/*
 * Traffic states with integer codes 0 to 5, where 0 is Unknown and 5 is Blocked.
 */
package com.brisavik.knsdk

enum class KNTrafficState(
        val value: Int
) {

    KNTrafficState_Unknown(0),
    KNTrafficState_Red(1),
    KNTrafficState_Orange(2),
    KNTrafficState_Yellow(3),
    KNTrafficState_Blue(4),

    KNTrafficState_Blocked(5);

    companion object {
    }
}
