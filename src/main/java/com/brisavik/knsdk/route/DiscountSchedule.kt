/*
 * Picks a discount rate by local time of day: the first schedule entry whose start-inclusive,
 * end-exclusive window holds the current time wins, else defaultDiscount.
 */
package com.brisavik.knsdk.route

import java.util.Calendar
import java.util.Locale

class DiscountSchedule(
    val defaultDiscount : Int,
    val schedules: List<Map<String,Number>>?,
    val discounts: List<Number>?
) {
    fun getDiscountRate(): Int {
        schedules?.let {
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Hour times 100 plus minute, so 14:35 becomes 1435; a missing end key reads as 0, so
            // that entry never matches.
            val currentTime = calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE)
            for( schedule in it ) {
                val start = schedule["start"]?.toInt()?:0
                val end = schedule["end"]?.toInt()?:0
                val discount = schedule["discount"]?.toInt()?:0

                if( start <= currentTime && currentTime < end )
                {
                    return discount
                }
            }
        }

        return defaultDiscount
    }
}
