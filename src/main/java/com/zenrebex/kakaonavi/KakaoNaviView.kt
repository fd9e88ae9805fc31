/*
 * Shows a full-size text placeholder, and opens NaviActivity from the current activity once
 * TripHolder holds a trip. While attached, it listens to TripHolder and fills NaviBridge's
 * callback slots, so navigation events reach JavaScript as Expo events. Detaching undoes both.
 * Only the most recently attached instance owns the bridge slots.
 */
package com.zenrebex.kakaonavi

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.trip.kntrip.KNTrip
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.MapEventDispatcher
import expo.modules.kotlin.views.ExpoView

class KakaoNaviView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {

    companion object {
        private const val TAG = "KakaoNaviView"
        /**
         * The view that last filled the NaviBridge slots; if an older view detaches after a newer
         * one has attached, the newer view's callbacks stay in place.
         */
        private var bridgeOwner: KakaoNaviView? = null
    }

    val onArrival               by MapEventDispatcher<Map<String, Any>>()
    val onEndRequested          by MapEventDispatcher<Map<String, Any>>()
    val onNaviActivityDestroyed by MapEventDispatcher<Map<String, Any>>()
    val onLocationUpdate        by MapEventDispatcher<Map<String, Any>>()

    /**
     * Kept in one field so removeListener gets the same lambda instance that was added; a null
     * trip does nothing, and post moves the launch onto the view's thread because TripHolder calls
     * listeners while holding its lock.
     */
    private val tripListener: (KNTrip?) -> Unit = { trip ->
        post { if (trip != null) launchNaviActivity() }
    }

    init {
        showPlaceholder("내비게이션 준비 중…")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // addListener calls the listener at once with the current trip, so a held trip opens the screen.
        TripHolder.addListener(tripListener)
        bridgeOwner = this
        // Each callback is wrapped in post so NaviActivity may call it from any thread; only the
        // location event carries a payload.
        NaviBridge.onArrival               = { post { onArrival(emptyMap<String, Any>()) } }
        NaviBridge.onEndRequested          = { post { onEndRequested(emptyMap<String, Any>()) } }
        NaviBridge.onNaviActivityDestroyed = { post { onNaviActivityDestroyed(emptyMap<String, Any>()) } }
        NaviBridge.onLocationUpdate        = { lat, lng, speed ->
            post { onLocationUpdate(mapOf("lat" to lat, "lng" to lng, "speed" to speed)) }
        }
    }

    /**
     * The singletons are cleared here, while this view still holds the slots, so they don't keep
     * calling a detached view.
     */
    override fun onDetachedFromWindow() {
        TripHolder.removeListener(tripListener)
        if (bridgeOwner === this) {
            bridgeOwner = null
            NaviBridge.onArrival               = null
            NaviBridge.onEndRequested          = null
            NaviBridge.onNaviActivityDestroyed = null
            NaviBridge.onLocationUpdate        = null
        }
        super.onDetachedFromWindow()
    }

    private fun launchNaviActivity() {
        // If there is no current activity, or it is not an AppCompatActivity, the launch is
        // skipped and the placeholder stays.
        val act = (appContext.currentActivity as? AppCompatActivity) ?: run {
            Log.e(TAG, "launchNaviActivity: currentActivity null")
            return
        }
        showPlaceholder("내비게이션 실행 중…")
        NaviActivity.launch(act)
    }

    private fun showPlaceholder(text: String) {
        // Clearing first makes repeated calls replace the text instead of stacking TextViews.
        removeAllViews()
        addView(TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            textSize = 17f
            setBackgroundColor(Color.parseColor("#0f172a"))
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        })
    }
}
