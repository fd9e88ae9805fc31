/*
 * Takes a byte array and an error, posts ReportIssue or ReportIssueFailed to the caller view, and
 * in both cases then plays the raw resource snd_2 at the view's sndVolume. The tts bytes are not
 * played.
 */
package com.brisavik.knsdk.ui.events

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.ui.component.KNComponentInfoType
import com.brisavik.knsdk.ui.view.KNNaviView

class ReportIssueSoundCallback(private val caller: KNNaviView) : (ByteArray?, KNError?) -> Unit {
    override fun invoke(tts: ByteArray?, error: KNError?) {
        if (error == null) {
            caller.postInfoType(KNComponentInfoType.ReportIssue)
        } else {
            caller.postInfoType(KNComponentInfoType.ReportIssueFailed)
        }
        val res = caller.context.resources
        // getIdentifier returns 0 when no such resource exists, and openRawResource then throws.
        val id = res.getIdentifier("snd_2", "raw", caller.context.packageName)
        val inputStream = res.openRawResource(id)
        KNSoundPlayer.play(mutableListOf(inputStream.readBytes()), caller.sndVolume, false, null, null)
    }
}
