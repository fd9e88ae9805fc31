/*
 * States of one section camera as it is approached, driven through and left behind.
 */
package com.brisavik.knsdk.guidance.knsafetyguidance

/**
 * Progress of a section camera: seen ahead, ready, caught (inside the section), released, gone.
 */
enum class KNSCSafetyState {
	KNSCSafetyState_Init,
	KNSCSafetyState_InSight,
	KNSCSafetyState_ReadyToCatch,
	KNSCSafetyState_Catched,
	KNSCSafetyState_Released,
	KNSCSafetyState_OutOfSight
}
