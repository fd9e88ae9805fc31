/*
 * Lets the app veto a voice guide or replace its sound, and follow its playing through three
 * notifications about that guide.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice

interface KNGuidance_VoiceGuideDelegate {
	/**
	 * Returns whether the voice may play. Sound data added to aNewData replaces the voice's own.
	 */
	fun shouldPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice, aNewData: MutableList<ByteArray>): Boolean

	fun willPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice)

	fun didPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice)

	fun didFinishVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice)
}
