/*
 * Whether a KNRoadInfo is a road or a facility.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

enum class KNRoadInfoType {
	KNRoadInfoType_Road,
	KNRoadInfoType_Facility
}
