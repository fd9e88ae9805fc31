/*
 * Each KNHighwayRG subclass returns one of these from highwayRGType.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

/**
 * Highway points: interchange, junction, tollgate, service area, rest area.
 */
enum class KNHighwayRGType {
	KNHighwayRGType_IC,
	KNHighwayRGType_JC,
	KNHighwayRGType_TG,
	KNHighwayRGType_SA,
	KNHighwayRGType_RA
}
