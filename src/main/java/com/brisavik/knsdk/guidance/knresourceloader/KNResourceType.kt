/*
 * Four image kinds that match KNGuideImgType, two sound kinds that match KNVoiceGenderType, and
 * then event icons and link sounds.
 */
package com.brisavik.knsdk.guidance.knresourceloader

/**
 * Kinds of downloadable guide resources: junction images, spoken road names, road event icons and
 * link sounds.
 */
enum class KNResourceType {
	KNResourceType_RGImageDay_Large,
	KNResourceType_RGImageDay_Small,
	KNResourceType_RGImageNight_Large,
	KNResourceType_RGImageNight_Small,
	KNResourceType_RGSoundMan,
	KNResourceType_RGSoundWoman,
	KNResourceType_RoadEventIcon,
	KNResourceType_SoundInfo
}
