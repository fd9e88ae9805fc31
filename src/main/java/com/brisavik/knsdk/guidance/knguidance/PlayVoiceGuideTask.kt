/*
 * Decides whether a voice guide should play by searching pendingEvents for a key whose linkKeyMap
 * value equals the hash code of the voice's player. If there is no match, the task notifies the
 * delegate and returns the player; if there is a match, it drops that event, releases the voice
 * and returns null.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import kotlin.jvm.internal.Lambda

internal class PlayVoiceGuideTask(
	private val guidance: KNGuidance,
	private val voice: KNGuide_Voice,
	private val delegate: KNGuidance_VoiceGuideDelegate
) : Lambda<Any?>(0), Function0<Any?> {
	override fun invoke(): Any? {
		var idx = -1
		var pendingKey: String? = null
		var iReleaseWaiting = true

		if (guidance.pendingEvents.size > 0) {
			val iNotEmpty = guidance.pendingEvents.size
			var i = 0
			while (i < iNotEmpty) {
				pendingKey = guidance.pendingEvents[i]
				// A missing map or key gives 0, so it matches only a player whose hash code is 0.
				val szPlayer = (guidance.linkKeyMap?.get(pendingKey)?.toLong() ?: 0L)

				if (voice.player.hashCode().toLong() == szPlayer) {
					iReleaseWaiting = false
					idx = i
					break
				}
				i++
			}
		}

		return if (iReleaseWaiting) {
			delegate.willPlayVoiceGuide(guidance, voice)

			voice.player
		} else {
			// The event and its link are removed together so a later check cannot match the same
			// key again.
			if (idx != -1) {
				guidance.pendingEvents.removeAt(idx)
			}

			if (pendingKey != null) {
				guidance.linkKeyMap?.remove(pendingKey)
			}

			voice.release()

			null
		}
	}
}
