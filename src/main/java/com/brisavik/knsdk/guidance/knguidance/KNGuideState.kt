/*
 * Guide modes; KNDriveGuidance guides safety items without a route container only in
 * OnSafetyGuide.
 */
package com.brisavik.knsdk.guidance.knguidance

/**
 * Guidance runs either a route guide for a trip or a safety guide without one; Init is neither.
 */
enum class KNGuideState {
	KNGuideState_Init,
	KNGuideState_OnRouteGuide,
	KNGuideState_OnSafetyGuide
}
