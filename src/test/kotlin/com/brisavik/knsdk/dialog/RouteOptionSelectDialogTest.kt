/*
 * Shows RouteOptionSelectDialog through ActivityDialogHost on a Robolectric activity and clicks
 * its views to check when the selection callback fires. The dialog starts with no avoid options
 * (0) and the recommended priority, and the callback is expected only when confirm follows a
 * change.
 */
package com.brisavik.knsdk.dialog

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.KNRouteAvoidOption
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Another route: the option sheet reports a change of avoid options only, and closes either way. */
@RunWith(RobolectricTestRunner::class)
class RouteOptionSelectDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The main looper is idled after showing, so the dialog's view exists before requireView is
     * called; the callback's first argument is ignored.
     */
    private fun show(onSelected: (Int, KNRoutePriority) -> Unit): RouteOptionSelectDialog =
        RouteOptionSelectDialog(0, KNRoutePriority.KNRoutePriority_Recommand) { _, avoid, priority -> onSelected(avoid, priority) }
            .also {
                ActivityDialogHost(activity).showDialog(it)
                shadowOf(Looper.getMainLooper()).idle()
            }

    @Test
    fun confirmReportsOnlyAChangedOption() {
        var reported: Pair<Int, KNRoutePriority>? = null
        show { avoid, priority -> reported = avoid to priority }.requireView().run {
            requireViewById<View>(R.id.route_option_confirm).performClick()
        }
        assertNull(reported)

        show { avoid, priority -> reported = avoid to priority }.requireView().run {
            // Tapping the first option row turns on fare avoidance; since avoid started at 0, the
            // reported mask is exactly Fare's value and the priority is unchanged.
            requireViewById<View>(R.id.route_option_row_a).performClick()
            requireViewById<View>(R.id.route_option_confirm).performClick()
        }
        assertEquals(KNRouteAvoidOption.KNRouteAvoidOption_Fare.value to KNRoutePriority.KNRoutePriority_Recommand, reported)
    }
}
