/*
 * Holds top-level helpers that turn raw navigation numbers (costs, distances, durations, guidance
 * codes) into display strings or image indexes. Most of them pick a format by threshold, split the
 * value with integer division and remainder, and pass the parts to FormatUtils.formatLocalized
 * with the default locale. Several return a Pair of number text and unit so the caller can style
 * the two apart. They keep no state and do not depend on each other, so they can be called in any
 * order.
 */
package com.brisavik.knsdk.ui.utils

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.accessibility.FormatUtils
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Joins the non-empty parts with single spaces, so null or empty parts leave no extra separator;
 * for example (null, "A", "B") gives "A B". When all three parts are empty the result is null, not
 * an empty string.
 */
fun getAddressWithReverseGeocodeResult(sido: String?, sigungu: String?, dong: String?): String? {
    val buffer = StringBuilder()
    if (!sido.isNullOrEmpty()) buffer.append(sido)

    if (!sigungu.isNullOrEmpty()) {
        if (buffer.isNotEmpty()) buffer.append(" ")
        buffer.append(sigungu)
    }

    if (!dong.isNullOrEmpty()) {
        if (buffer.isNotEmpty()) buffer.append(" ")
        buffer.append(dong)
    }

    val str = buffer.toString()
    return if (str.isEmpty()) null else str

}

fun getArrivalTime(remainTime: Int, am: String, pm: String): Pair<String, String> {
    val arrivalTime = Calendar.getInstance(Locale.getDefault())
    // remainTime is in seconds, so it is scaled to milliseconds before being added to the current
    // time.
    arrivalTime.timeInMillis += remainTime * 1000

    var hour = arrivalTime.get(Calendar.HOUR_OF_DAY)
    val minute = arrivalTime.get(Calendar.MINUTE)

    // The am/pm label is chosen from the 24-hour value; the 12-hour HOUR field then gives the
    // digits, with 0 shown as 12. For example, 00:05 gives am "12:05" and 13:40 gives pm "01:40".
    val timeString = if (hour >= 12) pm else am

    hour = arrivalTime.get(Calendar.HOUR)
    if (hour == 0) hour = 12

    return timeString to String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
}

fun getKNCostStr(aCost: Int): String {
    // Below 1000 the cost is printed as is; otherwise it is split into thousands and a zero-padded
    // remainder, so 12345 becomes "12,345" followed by the won suffix.
    val s: String =
            (if (aCost < 1000)
                FormatUtils.formatLocalized(arrayOf(aCost), 1, Locale.getDefault(), "%d원", "format(locale, format, *args)")
            else
                FormatUtils.formatLocalized(arrayOf(aCost / 1000, aCost % 1000), 2, Locale.getDefault(), "%d,%03d원", "format(locale, format, *args)"))
    return s
}

fun getKNDistStr(aDist: Int): String {
    // aDist is in metres: below 1000 it is shown in m; from 1000 to 9999 it is shown in km with
    // one truncated decimal (2560 gives "2.5 km"); from 10000 up it is shown in whole truncated km
    // (15999 gives "15 km").
    val s: String =
            (if (aDist < 1000)
                FormatUtils.formatLocalized(arrayOf(aDist), 1, Locale.getDefault(), "%d m", "format(locale, format, *args)")
            else
                if (aDist < 10000)
                    FormatUtils.formatLocalized(arrayOf(aDist / 1000, aDist / 100 % 10), 2, Locale.getDefault(), "%d.%d km", "format(locale, format, *args)")
                else
                    FormatUtils.formatLocalized(arrayOf(aDist / 1000), 1, Locale.getDefault(), "%d km", "format(locale, format, *args)"))
    return s
}

fun getKNDistStrNotSpacing(aDist: Int): String {
    // Uses the same thresholds and truncation as getKNDistStr, but with no space before the unit.
    val s: String =
            (if (aDist < 1000)
                FormatUtils.formatLocalized(arrayOf(aDist), 1, Locale.getDefault(), "%dm", "format(locale, format, *args)")
            else
                if (aDist < 10000)
                    FormatUtils.formatLocalized(arrayOf(aDist / 1000, aDist / 100 % 10), 2, Locale.getDefault(), "%d.%dkm", "format(locale, format, *args)")
                else
                    FormatUtils.formatLocalized(arrayOf(aDist / 1000), 1, Locale.getDefault(), "%dkm", "format(locale, format, *args)"))
    return s
}

fun getKNNumToStr(aNum: Int): String {
    // Applies the default locale's grouping, so the separators depend on the device locale.
    val s = NumberFormat.getNumberInstance(Locale.getDefault()).format(aNum)
    return s
}

fun getKNTimeStr(aTime: Int): String {
    // aTime is in minutes: 0 gives the fixed under-one-minute text, values below 60 show minutes
    // only, and larger values show hours and minutes, so 125 gives 2 hours 5 minutes. Negative
    // input falls into the minutes-only branch.
    val s: String =
            (if (aTime == 0)
                "1분 미만"
            else
                if (aTime < 60)
                    FormatUtils.formatLocalized(arrayOf(aTime), 1, Locale.getDefault(), "%d분", "format(locale, format, *args)")
                else
                    FormatUtils.formatLocalized(arrayOf(aTime / 60, aTime % 60), 2, Locale.getDefault(), "%d시간 %d분", "format(locale, format, *args)"))
    return s
}

fun getKNTimeStrInSecond(aTime: Int): String {
    // The seconds are first truncated to whole minutes, so anything under 60 seconds gives the
    // under-one-minute text, and 3725 seconds becomes 62 minutes, shown as 1 hour 2 minutes.
    val tempTime = aTime / 60
    val s: String =
            (if (tempTime == 0)
                "1분 미만"
            else
                if (tempTime < 60)
                    FormatUtils.formatLocalized(arrayOf(tempTime), 1, Locale.getDefault(), "%d분", "format(locale, format, *args)")
                else
                    FormatUtils.formatLocalized(arrayOf(tempTime / 60, tempTime % 60), 2, Locale.getDefault(), "%d시간 %d분", "format(locale, format, *args)"))
    return s
}

fun getKNTimeStrWithSecond(aTime: Int): String {
    // aTime is in seconds: below 60 it shows seconds only; from 60 to 3600 it shows minutes and
    // seconds, so 3600 gives 60 minutes 0 seconds; above that it shows hours and minutes and drops
    // the seconds, so 3725 gives 1 hour 2 minutes.
    val s =
            if (aTime < 60)
                "${aTime}초"
            else
                if (60 <= aTime && aTime < 3601)
                    "${aTime / 60}분 ${aTime % 60}초"
                else
                    "${(aTime / 60) / 60}시간 ${(aTime / 60) % 60}분"

    return s
}

fun getMeterToStr(aNum: Int): Pair<String, String> {
    // whole is aNum / 100 and tenth is the tens digit, so 1250 gives "12.5" and 1200 gives "12";
    // the unit returned is always "m".
    val whole = aNum / 100
    val tenth = aNum / 10 % 10

    val text: String =
            if (tenth == 0)
                FormatUtils.formatLocalized(arrayOf<Any>(whole), 1, Locale.getDefault(), "%d", "format(locale, format, *args)")
            else
                FormatUtils.formatLocalized(arrayOf(whole, tenth), 2, Locale.getDefault(), "%d.%d", "format(locale, format, *args)")
    return text to "m"
}

fun getRemainDist(remainDist: Int): Pair<String, String> {
    // Uses the same thresholds and truncation as getKNDistStr, but returns the number and the unit
    // apart; the unit is picked by the same below-1000 test, so the two always agree.
    val distStr: String =
            if (remainDist < 1000)
                FormatUtils.formatLocalized(arrayOf(remainDist), 1, Locale.getDefault(), "%d", "format(locale, format, *args)")
            else if (1000 <= remainDist && remainDist < 10000)
                FormatUtils.formatLocalized(arrayOf(remainDist / 1000, remainDist / 100 % 10), 2, Locale.getDefault(), "%d.%d", "format(locale, format, *args)")
            else FormatUtils.formatLocalized(arrayOf(remainDist / 1000), 1, Locale.getDefault(), "%d", "format(locale, format, *args)")

    return distStr to if (remainDist < 1000) "m" else "km"
}

fun getRemainTime(remainTime: Int): String {
    // 초 -> 분
    val minutes = remainTime / 60
    // Seconds below a whole minute are dropped, and hours are not wrapped at 24: 3725 seconds
    // gives "01:02", and 90000 seconds gives "25:00".
    return FormatUtils.formatLocalized(
            arrayOf<Any>(minutes / 60, minutes % 60),
            2,
            Locale.getDefault(),
            "%02d:%02d",
            "format(locale, format, *args)"
    )
}

/**
 * Maps a guidance code to an image index, and several codes share one image, for example Straight
 * and Direction_12 both give 1, and rotary and roundabout codes of the same direction share an
 * index.
 */
fun getRgImgIdxWithRgCode(aCode: KNRGCode): Int {
    when (aCode) {
        KNRGCode.KNRGCode_Straight -> return 1
        KNRGCode.KNRGCode_Direction_12 -> return 1
        KNRGCode.KNRGCode_LeftTurn -> return 2
        KNRGCode.KNRGCode_Direction_9 -> return 2
        KNRGCode.KNRGCode_RightTurn -> return 3
        KNRGCode.KNRGCode_Direction_3 -> return 3
        KNRGCode.KNRGCode_Direction_10 -> return 4
        KNRGCode.KNRGCode_Direction_11 -> return 4
        KNRGCode.KNRGCode_Direction_1 -> return 5
        KNRGCode.KNRGCode_Direction_2 -> return 5
        KNRGCode.KNRGCode_Direction_7 -> return 6
        KNRGCode.KNRGCode_Direction_8 -> return 6
        KNRGCode.KNRGCode_Direction_4 -> return 7
        KNRGCode.KNRGCode_Direction_5 -> return 7
        KNRGCode.KNRGCode_UTurn -> return 8
        KNRGCode.KNRGCode_Direction_6 -> return 8
        KNRGCode.KNRGCode_LeftDirection -> return 9
        KNRGCode.KNRGCode_RightDirection -> return 10
        KNRGCode.KNRGCode_JoinAfterBranch -> return 26
        KNRGCode.KNRGCode_RotaryDirection_12 -> return 11
        KNRGCode.KNRGCode_RoundaboutDirection_12 -> return 11
        KNRGCode.KNRGCode_RotaryDirection_9 -> return 12
        KNRGCode.KNRGCode_RoundaboutDirection_9 -> return 12
        KNRGCode.KNRGCode_RotaryDirection_3 -> return 13
        KNRGCode.KNRGCode_RoundaboutDirection_3 -> return 13
        KNRGCode.KNRGCode_RotaryDirection_10 -> return 14
        KNRGCode.KNRGCode_RotaryDirection_11 -> return 14
        KNRGCode.KNRGCode_RoundaboutDirection_10 -> return 14
        KNRGCode.KNRGCode_RoundaboutDirection_11 -> return 14
        KNRGCode.KNRGCode_RotaryDirection_1 -> return 15
        KNRGCode.KNRGCode_RotaryDirection_2 -> return 15
        KNRGCode.KNRGCode_RoundaboutDirection_1 -> return 15
        KNRGCode.KNRGCode_RoundaboutDirection_2 -> return 15
        KNRGCode.KNRGCode_RotaryDirection_7 -> return 16
        KNRGCode.KNRGCode_RotaryDirection_8 -> return 16
        KNRGCode.KNRGCode_RoundaboutDirection_7 -> return 16
        KNRGCode.KNRGCode_RoundaboutDirection_8 -> return 16
        KNRGCode.KNRGCode_RotaryDirection_4 -> return 17
        KNRGCode.KNRGCode_RotaryDirection_5 -> return 17
        KNRGCode.KNRGCode_RoundaboutDirection_4 -> return 17
        KNRGCode.KNRGCode_RoundaboutDirection_5 -> return 17
        KNRGCode.KNRGCode_RotaryDirection_6 -> return 18
        KNRGCode.KNRGCode_RoundaboutDirection_6 -> return 18
        KNRGCode.KNRGCode_OverPath -> return 19
        KNRGCode.KNRGCode_OverPathSide -> return 20
        KNRGCode.KNRGCode_UnderPath -> return 21
        KNRGCode.KNRGCode_UnderPathSide -> return 22
        KNRGCode.KNRGCode_LeftStraight -> return 24
        KNRGCode.KNRGCode_RightStraight -> return 25
        KNRGCode.KNRGCode_UnprotectedLeftTurn -> return 63
        KNRGCode.KNRGCode_Tunnel -> return 64
        KNRGCode.KNRGCode_TunnelSide -> return 65
        KNRGCode.KNRGCode_LeftTunnel -> return 66
        KNRGCode.KNRGCode_LeftTunnelSide -> return 67
        KNRGCode.KNRGCode_RightTunnel -> return 68
        KNRGCode.KNRGCode_RightTunnelSide -> return 69
        KNRGCode.KNRGCode_LeftOverPath -> return 87
        KNRGCode.KNRGCode_LeftOverPathSide -> return 88
        KNRGCode.KNRGCode_RightOverPath -> return 89
        KNRGCode.KNRGCode_RightOverPathSide -> return 90
        KNRGCode.KNRGCode_LeftUnderPath -> return 91
        KNRGCode.KNRGCode_LeftUnderPathSide -> return 92
        KNRGCode.KNRGCode_RightUnderPath -> return 93
        KNRGCode.KNRGCode_RightUnderPathSide -> return 94
        KNRGCode.KNRGCode_IndoorExit -> return 10001
        KNRGCode.KNRGCode_IndoorToUpFloor -> return 10002
        KNRGCode.KNRGCode_IndoorToDownFloor -> return 10003
        KNRGCode.KNRGCode_IndoorEnterance -> return 10004
        // The adjacent-parking-lot codes reuse the indoor exit and entrance images, 10001 and
        // 10004.
        KNRGCode.KNRGCode_IndoorToAdjacentParkingLot -> return 10001
        KNRGCode.KNRGCode_IndoorFromAdjacentParkingLot -> return 10004
        KNRGCode.KNRGCode_InFerry -> return 53
        KNRGCode.KNRGCode_OutFerry -> return 54
        KNRGCode.KNRGCode_InCityway -> return 30
        KNRGCode.KNRGCode_LeftInCityway -> return 31
        KNRGCode.KNRGCode_RightInCityway -> return 32
        KNRGCode.KNRGCode_OutCityway -> return 33
        KNRGCode.KNRGCode_LeftOutCityway -> return 34
        KNRGCode.KNRGCode_RightOutCityway -> return 35
        KNRGCode.KNRGCode_InHighway -> return 40
        KNRGCode.KNRGCode_LeftInHighway -> return 41
        KNRGCode.KNRGCode_RightInHighway -> return 42
        KNRGCode.KNRGCode_OutHighway -> return 43
        KNRGCode.KNRGCode_LeftOutHighway -> return 44
        KNRGCode.KNRGCode_RightOutHighway -> return 45
        KNRGCode.KNRGCode_ChangeLeftHighway -> return 46
        KNRGCode.KNRGCode_ChangeRightHighway -> return 47
        KNRGCode.KNRGCode_Tollgate -> return 48
        KNRGCode.KNRGCode_NonstopTollgate -> return 49
        KNRGCode.KNRGCode_Start -> return 50
        KNRGCode.KNRGCode_Goal -> return 51
        else -> {
            // Any unlisted code whose numeric value is at or above KNRGCode_Via's value gives 52,
            // and every other unlisted code gives -1, so this depends on the numeric order of the
            // KNRGCode values.
            if (aCode.value >= KNRGCode.KNRGCode_Via.value) return 52
            return -1
        }
    }
}

fun getTonToStr(aNum: Int): Pair<String, String> {
    // aNum is in tenths: 35 gives "3.5" and 40 gives "4", and the unit returned is always "t".
    val whole = aNum / 10
    val tenth = aNum % 10

    val text =
            if (tenth == 0)
                FormatUtils.formatLocalized(arrayOf<Any>(whole), 1, Locale.getDefault(), "%d", "format(locale, format, *args)")
            else
                FormatUtils.formatLocalized(arrayOf(whole, tenth), 2, Locale.getDefault(), "%d.%d", "format(locale, format, *args)")
    return text to "t"
}

/**
 * 거리 반올림
 * 1의 자리에서 반올림
 */
fun roundOfDist(aDist: Int): Int = (aDist + 5) / 10 * 10
