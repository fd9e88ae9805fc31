/*
 * Reads display metrics and the device type from a Context at construction, and offers dp/px
 * conversions and margin scale factors. Margin factors are chosen once, from marginDisabled (which
 * starts as isTabletMode) and from the telephony service. When margins are enabled and there is no
 * TelephonyManager, or it reports PHONE_TYPE_NONE, the factors are read from dimension resources.
 * Every other case uses 1. Flags such as phoneDetected, zoomRatioIvi and useCustomZoomRange are
 * plain state that callers set and this class only reads back.
 */
package com.brisavik.knsdk.download2

import android.app.UiModeManager
import android.content.Context
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import com.brisavik.knsdk.R

class DisplayMetricsHelper @JvmOverloads constructor(
    internal val context: Context,
    val isTabletMode: Boolean = false
) {
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    /**
     * An exception during the lookup gives null, and the margin properties treat null the same as
     * PHONE_TYPE_NONE.
     */
    internal val telephonyManager: TelephonyManager? = {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        try {
            val phoneManager = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (phoneManager is TelephonyManager) phoneManager else null
        } catch (e: Exception) {
            null
        }
    }()

    /** 전화기 여부 */
    internal var phoneDetected = false

    /** 최대 영역에 대한 옵션 적용 여부 */
    var marginDisabled: Boolean = isTabletMode
        internal set

    /** Low-RAM devices get slower animation steps. */
    val isLowEndDevice = (context.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager)?.isLowRamDevice == true

    /** Set when the map's zoom range is the host's own rather than the default one. */
    var useCustomZoomRange = false

    var screenWidth = displayMetrics.widthPixels.toFloat()
    var screenHeight = displayMetrics.heightPixels.toFloat()
    var density = displayMetrics.density

    /**
     * Computed once at construction, so a later change to marginDisabled does not recompute it.
     * Example: a device with PHONE_TYPE_GSM gets 1, and one with PHONE_TYPE_NONE gets
     * device_screen_margin_value.
     */
    var screenMargin = if (marginDisabled) {
        // 최대 영역 설정
        1f
    } else {
        if (telephonyManager == null) {
            context.resources.let { resources ->
                TypedValue().apply {
                    resources.getValue(R.dimen.device_screen_margin_value, this, true)
                }.float
            }
        } else {
            if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                context.resources.let { resources ->
                    TypedValue().apply {
                        resources.getValue(R.dimen.device_screen_margin_value, this, true)
                    }.float
                }
            } else {
                1f
            }
        }
    }

    val multiplyMargin = if (marginDisabled) {
        1f
    } else {
        if (telephonyManager == null) {
            context.resources.let { resources ->
                TypedValue().apply {
                    resources.getValue(R.dimen.device_multiply_margin_value, this, true)
                }.float
            }
        } else {
            if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                context.resources.let { resources ->
                    TypedValue().apply {
                        resources.getValue(R.dimen.device_multiply_margin_value, this, true)
                    }.float
                }
            } else {
                1f
            }
        }
    }

    /**
     * Reads the same resource as multiplyMargin but skips the device checks, so it holds the
     * resource value even when marginDisabled is true.
     */
    val multiplyMarginPad = context.resources.let { resources ->
        TypedValue().apply {
            resources.getValue(R.dimen.device_multiply_margin_value, this, true)
        }.float
    }

    val multiplyMarginDefault = context.resources.let { resources ->
        TypedValue().apply {
            resources.getValue(R.dimen.device_multiply_margin_value, this, true)
        }.float
    }

    /**
     * 최대 영역 표시 여부 반환
     */
    fun isMarginDisabled(): Boolean {
        return marginDisabled
    }

    /** Set for a car (IVI) screen, whose map keeps a fixed zoom ratio. */
    private var zoomRatioIvi = false

    fun setKnMapZoomRatioIvi(aIvi: Boolean) {
        zoomRatioIvi = aIvi
    }

    fun isFixedZoomRatio() = zoomRatioIvi

    fun isDebugMode() = com.brisavik.knsdk.KN_DEBUG_MODE()

    fun dipToPx(dp: Float) = dpToPx(dp)

    fun convert(dp: Float) = dpToPx(dp)

    /** The display density, the scale for sizes given in dp. */
    fun voFloat() = density

    fun isPhoneDetected(): Boolean {
        return phoneDetected
    }

    /**
     * dp to px
     */
    fun dpToPx(dp: Float): Float {
        // Zero returns at once; otherwise the result is dp times density, so 10dp at density 3
        // gives 30px.
        if(dp == 0f) return dp
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            displayMetrics
        )
    }

    /**
     * px to dp
     */
    fun pxToDp(px: Float): Float {
        if(px == 0f) return px
        return px / density
    }

    fun scaleForMargin(value: Float): Float {
        // Phones and margin-disabled screens divide density by 2, and all others divide it by
        // 3.15. At density 3, a value of 10 becomes 15 or about 9.52.
        return if (phoneDetected || marginDisabled) {
            value * (density / 2f)
        } else {
            value * (density / 3.15f)
        }
    }

    fun dpToScaledPx(dp: Float): Float {
        // Together these equal density × dp × 0.78125; at density 3.2 and dp 10 the result is 25.
        var px = density / 3.2f * dp
        px = px * 2.5f

        return px
    }
}
