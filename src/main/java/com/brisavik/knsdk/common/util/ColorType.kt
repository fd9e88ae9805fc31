/*
 * Maps an integer traffic case code to a line colour category, carrying a draw type and a night
 * flag on the chosen entry. fromCaseType matches the code against each entry's caseType, falls
 * back to COLOR_ALTERNATIVE or COLOR_UNKNOWN, then writes drawType and isNight onto that entry.
 * Because enum entries are singletons, those writes change the shared entry for every holder of
 * it.
 */
package com.brisavik.knsdk.common.util

import com.brisavik.knsdk.KNTrafficState

internal enum class ColorType(val caseType: Int, var drawType: DrawLineType) {
	COLOR_DRIVE(999, DrawLineType.FILL_COLOR),
	COLOR_HEAVY_TRAFFIC(KNTrafficState.KNTrafficState_Red.value, DrawLineType.FILL_COLOR),
	COLOR_CONGESTED_TRAFFIC(KNTrafficState.KNTrafficState_Orange.value, DrawLineType.FILL_COLOR),
	COLOR_LIGHT_TRAFFIC(KNTrafficState.KNTrafficState_Yellow.value, DrawLineType.FILL_COLOR),
	COLOR_SMOOTH_TRAFFIC(KNTrafficState.KNTrafficState_Blue.value, DrawLineType.FILL_COLOR),
	COLOR_BLOCKED(KNTrafficState.KNTrafficState_Blocked.value, DrawLineType.FILL_COLOR),
	COLOR_UNKNOWN(-1, DrawLineType.FILL_COLOR),
	COLOR_ALTERNATIVE(-2, DrawLineType.FILL_COLOR);

	var isNight: Boolean = false

	companion object {
		/**
		 * The when has no branch for -1 or -2, so those codes fall to else like any unmatched
		 * value: caseType -1 with isAlternative true returns COLOR_ALTERNATIVE, not COLOR_UNKNOWN.
		 */
		fun fromCaseType(caseType: Int, drawType: DrawLineType, night: Boolean, isAlternative: Boolean): ColorType {
			return when (caseType) {
				COLOR_HEAVY_TRAFFIC.caseType -> COLOR_HEAVY_TRAFFIC
				COLOR_CONGESTED_TRAFFIC.caseType -> COLOR_CONGESTED_TRAFFIC
				COLOR_LIGHT_TRAFFIC.caseType -> COLOR_LIGHT_TRAFFIC
				COLOR_SMOOTH_TRAFFIC.caseType -> COLOR_SMOOTH_TRAFFIC
				COLOR_DRIVE.caseType -> COLOR_DRIVE
				COLOR_BLOCKED.caseType -> COLOR_BLOCKED
				else -> if (isAlternative) COLOR_ALTERNATIVE else COLOR_UNKNOWN
			}.apply {
				this.drawType = drawType
				this.isNight = night
			}
		}
	}
}
