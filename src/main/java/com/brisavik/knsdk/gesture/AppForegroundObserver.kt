/*
 * Notifies registered listeners when an activity resumes after an activity pause, and makes each
 * created activity's window translucent. The paused flag links the two callbacks: a pause sets it,
 * and a resume calls the listeners only while it is set, then clears it. Moving from one activity
 * to another also pauses and then resumes, so listeners fire then too.
 */
package com.brisavik.knsdk.gesture

import android.app.Activity
import android.app.Application
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.Log

class AppForegroundObserver : Application.ActivityLifecycleCallbacks {

    @JvmField
    var paused = false

    @JvmField
    val listeners = ArrayList<AppForegroundListener>()

    fun addListener(listener: AppForegroundListener) {
        try {
            // Duplicates are skipped, so each listener is called at most once per resume.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        } catch (e: Exception) {}
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activity.window?.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun onActivityStarted(activity: Activity) { /* ignored */ }

    override fun onActivityResumed(activity: Activity) {
        // The first resume after launch sees paused as false and calls no listener.
        if (paused) {

            try {
                // An exception from one listener ends the loop, so later listeners miss that
                // resume.
                for (listener in listeners) {
                    Log.e("TEST", "activity resume with back to front a update rendering")
                    listener.onBackToFrontApp()
                }
            } catch (e: Exception) {
            }
        }
        // Cleared after notifying, so a repeated resume without a pause notifies nobody.
        paused = false
    }

    override fun onActivityPaused(activity: Activity) {
        if (!paused) {
            paused = true
        }
    }

    override fun onActivityStopped(activity: Activity) { /* ignored */ }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /* ignored */ }

    override fun onActivityDestroyed(activity: Activity) { /* ignored */ }
}
