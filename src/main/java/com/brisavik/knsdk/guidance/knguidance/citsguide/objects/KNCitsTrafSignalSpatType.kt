/*
 * The movement a traffic signal phase applies to: straight, the turns, a U-turn, pedestrians,
 * buses, bicycles, or Unknown.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

enum class KNCitsTrafSignalSpatType {
	KNCitsTrafSignalSpatType_Unknown,
	KNCitsTrafSignalSpatType_Straight,
	KNCitsTrafSignalSpatType_Left,
	KNCitsTrafSignalSpatType_Right,
	KNCitsTrafSignalSpatType_UTurn,
	KNCitsTrafSignalSpatType_Ped,
	KNCitsTrafSignalSpatType_Bus,
	KNCitsTrafSignalSpatType_Bycycle
}
