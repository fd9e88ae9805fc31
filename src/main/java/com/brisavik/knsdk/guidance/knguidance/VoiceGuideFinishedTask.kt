/*
 * Task that, when invoked, tells the delegate the given voice guide has finished for the given
 * guidance.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import kotlin.jvm.internal.Lambda

internal class VoiceGuideFinishedTask(
	private val delegate: KNGuidance_VoiceGuideDelegate,
	private val guidance: KNGuidance,
	private val voice: KNGuide_Voice
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		delegate.didFinishVoiceGuide(guidance, voice)
	}
}
