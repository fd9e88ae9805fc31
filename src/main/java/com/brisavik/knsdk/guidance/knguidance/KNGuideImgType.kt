/*
 * Enum of the junction image variants the guide can load, one for each combination.
 */
package com.brisavik.knsdk.guidance.knguidance

/**
 * Which junction image set is loaded: day or night, large or small.
 */
enum class KNGuideImgType {
	KNGuideImgType_DayLarge,
	KNGuideImgType_DaySmall,
	KNGuideImgType_NightLarge,
	KNGuideImgType_NightSmall
}
