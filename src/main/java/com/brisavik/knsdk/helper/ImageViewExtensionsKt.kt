/*
 * Extension helpers that put icons on image views for highway facilities, incidents and charger
 * states. The highway helpers load drawables by name through loadDrawable and switch visibility,
 * hiding the view on -1 or false. The yugo and charger helpers set resource ids directly and never
 * touch visibility.
 */
package com.brisavik.knsdk.helper

import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.data.KNElectricChargerStatus

/**
 * Types 1 to 4 get their own icon, and any other value except -1 uses icon 6, so type 7 gives
 * ic_highway_lpg_6.
 */
internal fun AppCompatImageView.setHighwayLpgIcon(type: Int) {
    if (type != -1) {
        val icon: String = when (type) {
            1, 2, 3, 4 -> "ic_highway_lpg_$type"
            else -> "ic_highway_lpg_6"
        }
        // If loading fails, a null bitmap clears the image while the view is still made visible.
        setImageBitmap(context.loadDrawable(icon))
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

/**
 * Works like the LPG helper, except that types 1 to 5 keep their own icon.
 */
internal fun AppCompatImageView.setHighwayOilIcon(type: Int) {
    if (type != -1) {
        val icon: String = when (type) {
            1, 2, 3, 4, 5 -> "ic_highway_oil_$type"
            else -> "ic_highway_oil_6"
        }
        setImageBitmap(context.loadDrawable(icon))
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

/**
 * Types 0 and 2 share the accident icon. Any unmatched type, 4 included, sets resource 0, which
 * clears the image.
 */
internal fun AppCompatImageView.setYugoIcon(type: Int) {
    setImageResource(
        when (type) {
            0 -> R.drawable.yugo_accident
            1 -> R.drawable.yugo_construction
            2 -> R.drawable.yugo_accident
            3 -> R.drawable.yugo_regulation
            5 -> R.drawable.yugo_weather
            else -> 0
        }
    )
}

internal fun AppCompatImageView.setLowPriceIconVisible(visible: Boolean) {
    if (visible) {
        setImageBitmap(context.loadDrawable("ic_highway_low_price"))
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

internal fun AppCompatImageView.setRepairIconVisible(visible: Boolean) {
    if (visible) {
        setImageBitmap(context.loadDrawable("ic_highway_repair"))
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

/**
 * A null bitmap leaves the current image in place instead of clearing it.
 */
internal fun AppCompatImageView.setBitmap(bitmap: Bitmap?) {
    if (bitmap == null) {
        return
    }
    setImageBitmap(bitmap)
}

/**
 * A null status leaves the image unchanged, and each of the four statuses maps to its own popup
 * icon.
 */
internal fun AppCompatImageView.setElectricChargerIcon(status: KNElectricChargerStatus?) {
    if (status == null) {
        return
    }
    setImageResource(
        when (status) {
            KNElectricChargerStatus.UNUSED -> R.drawable.ic_popup_elect_1
            KNElectricChargerStatus.USED -> R.drawable.ic_popup_elect_2
            KNElectricChargerStatus.CAN_NOT -> R.drawable.ic_popup_elect_3
            KNElectricChargerStatus.UNKNOWN -> R.drawable.ic_popup_elect_4
        }
    )
}
