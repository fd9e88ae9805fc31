/*
 * Pauses KNSoundPlayer while a call rings or is in progress, and resumes it when the line goes
 * idle, on each phone-state broadcast.
 */
package com.brisavik.knsdk.telephony

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer

class PhoneStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            // The state is read from the TelephonyManager of KNSDK.appContext, not from the
            // context passed in. If that service is absent, nothing happens, and any other call
            // state is ignored.
            val telephonyManager = KNSDK.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            telephonyManager?.let {
                when (it.callState) {
                    TelephonyManager.CALL_STATE_IDLE -> {
                        KNSoundPlayer.resume()
                    }
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        KNSoundPlayer.pause()
                    }
                    TelephonyManager.CALL_STATE_RINGING -> {
                        KNSoundPlayer.pause()
                    }
                }
            }
        }
    }
}
