/*
 * The life stages of a CITS item, each with an Int value; KNCitsState reuses the OnSight value.
 */
package com.brisavik.knsdk.guidance.kncitsmanager.objects

/**
 * Life of a CITS item along the route: new, in sight ahead, passed, out of sight, expired.
 */
enum class KNCitsDataState(val value: Int) {
	KNCitsDataState_Init(0),
	KNCitsDataState_OnSight(1),
	KNCitsDataState_Passed(2),
	KNCitsDataState_OutOfSight(3),
	KNCitsDataState_Expired(4)
}
