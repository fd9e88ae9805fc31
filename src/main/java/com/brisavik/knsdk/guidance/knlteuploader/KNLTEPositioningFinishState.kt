/*
 * The reasons LTE positioning ends, each with a short code and an English message; CL000 is the
 * normal finish and the others are failures.
 */
package com.brisavik.knsdk.guidance.knlteuploader

/**
 * Why LTE positioning finished, sent with its code and message in the debug report.
 */
enum class KNLTEPositioningFinishState(val code: String, val msg: String) {
	KNLTEPositioningFinishState_CL000("CL000", "finished"),
	KNLTEPositioningFinishState_CL001("CL001", "server error"),
	KNLTEPositioningFinishState_CL002("CL002", "cellular disconnected"),
	KNLTEPositioningFinishState_CL003("CL003", "network error")
}
