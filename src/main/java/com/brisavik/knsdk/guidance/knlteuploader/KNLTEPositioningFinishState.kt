package com.brisavik.knsdk.guidance.knlteuploader

/**
 * Why LTE positioning finished, sent as its code in the debug report.
 */
enum class KNLTEPositioningFinishState {
	KNLTEPositioningFinishState_CL000,
	KNLTEPositioningFinishState_CL001,
	KNLTEPositioningFinishState_CL002,
	KNLTEPositioningFinishState_CL003
}
