/*
 * Holds the reset run before SDK initialization; prepare only clears PauseController's shared
 * pause flag.
 */
package com.brisavik.knsdk.startup

import com.brisavik.knsdk.pause.PauseController

/**
 * Run at the start of every initialization attempt.
 */
object SdkStartup {
    /**
     * A new attempt starts with gateway requests running: a pause left by an earlier session's
     * re-login would otherwise hold its certification request.
     */
    fun prepare() {
        PauseController.pauseFlag.set(false)
    }
}
