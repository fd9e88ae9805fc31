/*
 * Kinds of roadside information: oil stations, CCTV, or Unknown.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

enum class KNAroundInfoType {
	KNAroundInfoType_Unknown,
	KNAroundInfoType_OilStation,
	KNAroundInfoType_CCTV
}
