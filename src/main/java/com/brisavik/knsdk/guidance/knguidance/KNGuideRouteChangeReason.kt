/*
 * Reasons passed to guidanceRouteChanged. The codes run 0 to 7 and then 9, so for the last entry
 * value differs from its ordinal and must not be used as an index.
 */
package com.brisavik.knsdk.guidance.knguidance

enum class KNGuideRouteChangeReason(val value: Int) {
	KNGuideRouteChangeReason_ValidGpsReceive(0),
	KNGuideRouteChangeReason_OutOfRoute(1),
	KNGuideRouteChangeReason_DynamicChanged(2),
	KNGuideRouteChangeReason_UserReroute(3),
	KNGuideRouteChangeReason_SecondaryRouteSelected(4),
	KNGuideRouteChangeReason_ViaAdded(5),
	KNGuideRouteChangeReason_ViaDeleted(6),
	KNGuideRouteChangeReason_GuideContinued(7),
	KNGuideRouteChangeReason_DeviationIndoor(9);

	companion object {
	}
}
