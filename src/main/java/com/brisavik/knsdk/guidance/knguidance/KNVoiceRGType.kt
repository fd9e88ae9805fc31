/*
 * Tags each entry of the voice guide queue with its source.
 */
package com.brisavik.knsdk.guidance.knguidance

/**
 * The kind of a queued voice guide item: a turn, a safety item or a link sound.
 */
enum class KNVoiceRGType {
	KNVoiceRGType_Turn,
	KNVoiceRGType_Safety,
	KNVoiceRGType_SoundInfo
}
