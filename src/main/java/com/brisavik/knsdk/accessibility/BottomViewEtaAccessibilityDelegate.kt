/*
 * Builds a spoken summary for the bottom view each time an accessibility event is populated, and
 * writes it into the host's content description. When the bottom view's arrival flag is set, it
 * speaks the expected clock time of arrival and the remaining distance. Otherwise it speaks the
 * remaining travel time and the remaining distance. Both branches read the remaining seconds from
 * curTrip and the distance text already shown in the binding, so a current trip and that text must
 * exist before any event fires.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.ui.component.KNComponentBottomView
import java.util.Calendar
import java.util.Locale

class BottomViewEtaAccessibilityDelegate(private val bottomView: KNComponentBottomView) : View.AccessibilityDelegate() {

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        val description: String = if (bottomView.arrival) {

            // The AM/PM word is taken from the on-screen text, so only the hour and minute are
            // computed here.
            val meridiem: CharSequence = bottomView.binding.arrivalAmPmText.text

            // curTrip must be non-null whenever the arrival flag is set.
            val currentTrip: KNTrip = bottomView.curTrip!!
            val remainTime: Int = currentTrip.remainTime()
            // Expected arrival time, shown on a 12-hour clock
            val arrivalTime = Calendar.getInstance(Locale.getDefault())
            // remainTime is in seconds, so it is scaled to milliseconds and added to now; 1800 s
            // turns 14:10 into 14:40.
            arrivalTime.timeInMillis = arrivalTime.timeInMillis + remainTime * 1000
            // Calendar.HOUR runs 0 to 11, so noon and midnight come back as 0 and are spoken as
            // 12.
            var hour = arrivalTime.get(Calendar.HOUR)
            if (hour == 0) {
                hour = 12
            }
            val minute = arrivalTime.get(Calendar.MINUTE)

            val remainDistance: CharSequence = bottomView.binding.distText.text
            val distanceUnit: CharSequence = bottomView.binding.distUnitText.text

            String.format(
                "%s %s 도착예정, %s %s 남음",
                meridiem,
                String.format(Locale.getDefault(), "%02d시 %02d분", hour, minute),
                remainDistance,
                distanceUnit
            )

        } else {
            val currentTrip: KNTrip = bottomView.curTrip!!
            val remainTime: Int = currentTrip.remainTime()
            // Seconds are split into whole hours and leftover minutes: 4500 s is 75 min, which
            // gives hour 1 and remainMin 15.
            val min = remainTime / 60
            val hour = min / 60
            val remainMin = min % 60

            // Under one hour only the zero-padded minutes are spoken, so 540 s gives 09 minutes.
            val header: String = if (hour > 0) {
                String.format(Locale.getDefault(), "%d시간 %02d분", hour, remainMin)
            } else {
                String.format(Locale.getDefault(), "%02d분", remainMin)
            }

            val remainDistance: CharSequence = bottomView.binding.distText.text
            val distanceUnit: CharSequence = bottomView.binding.distUnitText.text

            String.format(
                "%s 소요, %s %s 남음",
                header,
                remainDistance,
                distanceUnit
            )
        }

        host.contentDescription = description
    }
}
