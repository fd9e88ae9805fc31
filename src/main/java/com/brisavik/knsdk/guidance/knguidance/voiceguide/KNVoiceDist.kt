/*
 * Declared in order from no lead, through the farthest lead, to the point itself.
 */
package com.brisavik.knsdk.guidance.knguidance.voiceguide

/**
 * How far ahead a voice guide is spoken: Far, Middle and Near leads, at the point itself, or None.
 */
enum class KNVoiceDist {
	KNVoiceDist_None,
	KNVoiceDist_Far,
	KNVoiceDist_Middle,
	KNVoiceDist_Near,
	KNVoiceDist_AtPos
}
