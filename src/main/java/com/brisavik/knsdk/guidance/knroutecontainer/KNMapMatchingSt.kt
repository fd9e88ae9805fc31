/*
 * In KNDriveGuidance, Arrived ends the guide and OutOfRoute asks for a new route.
 */
package com.brisavik.knsdk.guidance.knroutecontainer

/**
 * State of a map-matching result against the route.
 */
enum class KNMapMatchingSt {
	KNMapMatchingSt_Init,
	KNMapMatchingSt_Trusted,
	KNMapMatchingSt_Doubtful,
	KNMapMatchingSt_UnMatched,
	KNMapMatchingSt_OutOfRoute,
	KNMapMatchingSt_Arrived,
	KNMapMatchingSt_Simulated
}
