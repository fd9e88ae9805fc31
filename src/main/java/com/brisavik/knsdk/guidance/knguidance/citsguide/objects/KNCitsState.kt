/*
 * The CITS states shown to the app: only the on-sight state is told apart.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

/**
 * value matches KNCitsDataState.value of the data the item was built from; other data states map
 * to Unknown.
 */
enum class KNCitsState(val value: Int) {
	KNCitsState_Unknown(-1),
	KNCitsState_OnSight(1)
}
