/*
 * Extension functions that write formatted values into KNTextView: text that must not break,
 * timestamps, remaining distance and fuel prices. The price setters choose the price field by fuel
 * type and hide the view when there is nothing positive to show. TextViewFormatter offers most of
 * them as plain functions taking the view.
 */
package com.brisavik.knsdk.helper

import android.view.View
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundDataOilPrice
import com.brisavik.knsdk.api.objects.KNPoiDetailOilPrice
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.view.KNTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal fun KNTextView.setTextNoBreak(str: String?) {
    // A null string leaves the current text, and an empty string clears it. Otherwise "A-1 B" gets
    // a non-breaking hyphen and space, so the line never wraps inside it.
    if (str == null) return
    text = if (str.isNotEmpty()) str.replace(" ", "\u00A0")  // non-breaking spacing
        .replace("-", "\u2011")  // non-breaking hyphen
        .replace("/", "\u2215") // non-breaking slash
    else str
}

internal fun KNTextView.setDateText(date: Calendar?) {
    if (date == null) return
    // The timestamp is formatted with a two-digit year and a 24-hour clock, using the device's
    // default locale.
    val formater = SimpleDateFormat("yy.MM.dd HH:mm", Locale.getDefault())
    text = formater.format(date.time)
}

internal fun KNTextView.setYugoTime(date: Calendar?) {
    if (date == null) return
    val yugoTemplate = context.getString(R.string.aroundinfo_yugo_time_prefix)
    val softformatter = SimpleDateFormat("yy.MM.dd HH:mm", Locale.getDefault())
    val hardformattedDate = softformatter.format(date.time)
    // The formatted timestamp is substituted into the localized prefix template.
    val softformattedDate = String.format(yugoTemplate, hardformattedDate)
    text = softformattedDate
}

internal fun KNTextView.setRemainDistance(remaindist: Int?) {
    remaindist?.let {
        // The value and unit from getRemainDist are joined with no space. A null distance leaves
        // the text unchanged.
        val remainDistPair = getRemainDist(it)
        val remainDist = remainDistPair.first
        val remainUnit = remainDistPair.second
        text = "$remainDist$remainUnit"
    }
}

internal fun KNTextView.setOilPrice(price: KNPoiDetailOilPrice?, aFuelType: KNCarFuel) {
    var nValue: Int
    if (price == null) {
        visibility = View.GONE
        return
    }
    // Each listed fuel type picks its own price field. Any other fuel type yields 0, which hides
    // the view.
    nValue = when (aFuelType) {
        KNCarFuel.KNCarFuel_Gasoline -> {
            price.priceG
        }
        KNCarFuel.KNCarFuel_Diesel -> {
            price.priceD
        }
        KNCarFuel.KNCarFuel_LPG -> {
            price.priceL
        }
        KNCarFuel.KNCarFuel_Premium_Gasoline -> {
            price.priceP
        }
        else -> {
            0
        }
    }

    // Zero or negative prices hide the view, and positive ones are inserted into the price
    // template as integers.
    if (nValue > 0) {
        visibility = View.VISIBLE
        val template = context.getString(R.string.kn_around_price)
        val sValue = String.format(template, nValue)
        text = sValue
    } else {
        visibility = View.GONE
    }
}

internal fun KNTextView.setAroundOilPrice(
    price: KNPoiAroundDataOilPrice?, aFuelType: KNCarFuel
) {
    var nValue: Int
    if (price == null) {
        visibility = View.GONE
        return
    }

    // The fuel selection and visibility rules are the same as in setOilPrice, but read from the
    // around-data price type.
    nValue = when (aFuelType) {
        KNCarFuel.KNCarFuel_Gasoline -> {
            price.priceG
        }
        KNCarFuel.KNCarFuel_Diesel -> {
            price.priceD
        }
        KNCarFuel.KNCarFuel_LPG -> {
            price.priceL
        }
        KNCarFuel.KNCarFuel_Premium_Gasoline -> {
            price.priceP
        }
        else -> {
            0
        }
    }

    if (nValue > 0) {
        visibility = View.VISIBLE
        val template = context.getString(R.string.kn_around_price)
        val sValue = String.format(template, nValue)
        text = sValue
    } else {
        visibility = View.GONE
    }
}

internal object TextViewFormatter {
    fun setTextNoBreak(aView: KNTextView, str: String?) = aView.setTextNoBreak(str)
    fun setDateText(aView: KNTextView, date: Calendar?) = aView.setDateText(date)
    fun setYugoTime(aView: KNTextView, date: Calendar?) = aView.setYugoTime(date)
    fun setRemainDistance(aView: KNTextView, remaindist: Int?) = aView.setRemainDistance(remaindist)
    fun setAroundOilPrice(aView: KNTextView, price: KNPoiAroundDataOilPrice?, aFuelType: KNCarFuel) = aView.setAroundOilPrice(price, aFuelType)
}
