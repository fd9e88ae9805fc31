/*
 * Kinds of safety item: camera, section or caution.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

enum class KNSafetyType {
	KNSafetyType_Camera,
	KNSafetyType_Section,
	KNSafetyType_Caution
}
