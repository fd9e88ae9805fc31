/*
 * Robolectric test that starts a trip through KakaoNaviModule, opens the navigation screen and
 * walks its menus and dialogs by simulated taps. At each stop assertUsable collects every visible
 * clickable control, scrolls it into view, and checks its size, its bounds and that a touch
 * reaches it. Taps are real MotionEvents sent through the root view, so overlapping views decide
 * who gets them, as on a device. Each step relies on the screen the previous tap left open, so the
 * order of the steps matters.
 */
package com.zenrebex.kakaonavi

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.CustomMenuItemView
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute
import com.brisavik.knsdk.ui.data.KNCustomMenuType
import com.zenrebex.driver.MainActivity
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The screens on a phone of 360 x 740 dp, walked by touch from the start: on each, every control
 * shown has a size, lies on the screen and is reached by a touch.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest {
    /**
     * Ten rounds of idling the main looper with 20 ms sleeps, so at least 200 ms, give work posted
     * from other threads time to arrive and run.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Depth-first collection: a view that is not shown prunes its whole subtree, a clickable view
     * without a click listener is skipped, and a clickable group is kept while its children are
     * still searched.
     */
    private fun controls(v: View): List<View> = if (!v.isShown) emptyList() else
        listOfNotNull(v.takeIf { it.isClickable && it.hasOnClickListeners() }) +
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { controls(g.getChildAt(it)) } }.orEmpty()

    /** Touches [v] at its centre, or at the point a fraction [fx], [fy] across it. */
    private fun touch(v: View, vararg actions: Int, fx: Float = 0.5f, fy: Float = 0.5f) {
        // Window location plus a fraction of the size gives the point, e.g. a 80 x 40 view at
        // (100, 200) with fx 0.05, fy 0.95 is touched at (104, 238).
        val at = IntArray(2).also { v.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        // Every event goes to the root view, so it is hit-tested through the whole hierarchy; a
        // view on top can take it before v does.
        actions.forEach { v.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, it, at[0] + v.width * fx, at[1] + v.height * fy, 0)) }
    }

    private fun tap(v: View) {
        // Down then up makes a click; settle lets what the click posted take effect before the
        // next step.
        touch(v, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        settle()
    }

    /** A control in a scrolling row or list is first scrolled into it, as a user would. */
    private fun scrollIntoView(c: View) {
        var child = c
        while (child.parent is ViewGroup) {
            val p = child.parent as ViewGroup
            if (p is ScrollView || p is HorizontalScrollView) {
                // The rectangle starts in c's own coordinates.
                val r = Rect(0, 0, c.width, c.height)
                // When child is c, r is already in child's coordinates; otherwise it is converted
                // from c into child's.
                if (child !== c) (child as ViewGroup).offsetDescendantRectToMyCoords(c, r)
                // Immediate is true, so the scroll happens without animation and the position read
                // afterwards is final.
                p.requestChildRectangleOnScreen(child, r, true)
            }
            child = p
        }
        settle()
    }

    private fun name(v: View): String =
        runCatching { v.resources.getResourceEntryName(v.id) }.getOrElse { "${v.javaClass.simpleName} in ${name(v.parent as View)}" }

    /** Each control on [screen]: not 0 px, inside the screen, and reached by a touch (pressed, then cancelled). */
    private fun assertUsable(what: String, screen: View) {
        // Pixel size of the display, against which each control's screen position is checked.
        val size = screen.resources.displayMetrics.run { intArrayOf(widthPixels, heightPixels) }
        // An open panel covers what lies under it: only its own controls are to be reached.
        val found = controls(screen.findViewById<View>(R.id.component_bottom_menu)?.takeIf { it.isShown } ?: screen)
        // An empty list would pass every per-control check, so it fails here instead.
        assertTrue("$what: no control", found.isNotEmpty())
        for (c in found) {
            scrollIntoView(c)
            val name = "$what: ${name(c)}"
            val at = IntArray(2).also { c.getLocationOnScreen(it) }
            assertTrue("$name is 0 px", c.width > 0 && c.height > 0)
            assertTrue("$name is off the screen at ${at.toList()}", at[0] >= 0 && at[1] >= 0 && at[0] + c.width <= size[0] && at[1] + c.height <= size[1])
            var reached = false
            // View has no getter for its touch listener, so the current one is read from its
            // private field and restored after probing.
            val listener = ReflectionHelpers.getField<Any?>(ReflectionHelpers.getField<Any>(c, "mListenerInfo"), "mOnTouchListener")
            // Returning false lets the view handle the touch as usual; only a down that actually
            // arrives at c counts.
            c.setOnTouchListener { _, e -> reached = reached || e.action == MotionEvent.ACTION_DOWN; false }
            // A backdrop under a panel is reached beside the panel: its centre, then near each corner.
            for ((fx, fy) in listOf(0.5f to 0.5f, 0.05f to 0.05f, 0.95f to 0.05f, 0.05f to 0.95f, 0.95f to 0.95f)) {
                // Cancel ends the gesture so no click fires; probing stops at the first point that
                // reaches c.
                if (!reached) touch(c, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, fx = fx, fy = fy)
            }
            c.setOnTouchListener(listener as View.OnTouchListener?)
            assertTrue("$name is not reached by a touch", reached)
        }
    }

    private fun call(module: KakaoNaviModule, name: String, vararg args: Any?) {
        var answered = false
        // The async function is looked up by name and given a promise that only records that an
        // answer, resolved or rejected, came.
        module.definition().asyncFunctions.getValue(name)(args.toList(), object : Promise {
            override fun resolve(value: Any?) { answered = true }
            override fun reject(code: String, message: String?, cause: Throwable?) { answered = true }
        })
        Certified.until(name) { answered }
    }

    private fun menuItem(v: View, type: KNCustomMenuType): View? =
        if (v is CustomMenuItemView && v.menuType == type.value) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { menuItem(g.getChildAt(it), type) } }

    @Test
    fun everyControlFromTheStartHasASizeAPlaceAndTakesATouch() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The AppContext is given a callback that ignores both of its arguments.
        val appContext = AppContext(app, main) { _, _ -> }
        val module = KakaoNaviModule().also { it.appContext = appContext }
        // The module's initialize is refused at certification; the SDK's steps after it then complete that same call.
        Certified.enter(app) { call(module, "initialize", "key", "user") }
        // The route-plan request and the mesh file are answered with fixed test data before
        // startTrip asks for them.
        Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody(GuideTestRoute.planReply()) }
        Certified.files["mesh/network_000000.mesh"] = GuideTestRoute.networkMesh()
        // The module's view is made the content of the main activity before the trip is started.
        main.setContentView(module.definition().view!!.create(main, appContext))
        call(module, "startTrip", mapOf("from" to mapOf("lat" to 37.5665, "lng" to 126.978), "to" to mapOf("lat" to 37.5547, "lng" to 126.9707)))
        Certified.until("route guided") { KNSDK.sharedGuidance()?.route != null }
        // The navigation activity is built from the intent the main activity started, and made
        // visible so its views are laid out and shown.
        val navi = Robolectric.buildActivity(NaviActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        // Five fixes, at 1000, 1050, 1100, 1150 and 1200, each followed by 100 ms and a settle,
        // move the position along the test route.
        for (y in 1000..1200 step 50) KNSDK.gpsManager!!.onGpsDataUpdated(GuideTestRoute.fix(y)).also { Thread.sleep(100); settle() }
        val screen = navi.window.decorView
        assertUsable("drive", screen)
        tap(screen.requireViewById<View>(R.id.around_menu_btn))
        assertTrue(screen.requireViewById<View>(R.id.around_menu_list).isShown)
        assertUsable("around menu", screen)

        tap(screen.requireViewById<View>(R.id.bottom_menu_button))
        assertTrue(screen.requireViewById<View>(R.id.component_bottom_menu).isShown)
        assertUsable("menu", screen)
        tap(menuItem(screen, KNCustomMenuType.MENU_ANOTHER_ROUTE)!!)
        // The dialog the other-route item just opened.
        val options = ShadowDialog.getLatestDialog()
        assertUsable("route options", options.window!!.decorView)
        tap(options.window!!.decorView.requireViewById<View>(R.id.route_option_close))
        assertFalse(options.isShowing)

        // The bottom menu is opened again, since the dialog left it closed.
        tap(screen.requireViewById<View>(R.id.bottom_menu_button))
        tap(menuItem(screen, KNCustomMenuType.MENU_FULL_ROUTE)!!)
        assertTrue(screen.requireViewById<View>(R.id.component_route_info_container).isShown)
        assertUsable("full route", screen)

        // Back at the current position; without a route the menu button opens the drive settings.
        tap(screen.requireViewById<View>(R.id.cur_position_btn))
        tap(screen.requireViewById<View>(R.id.bottom_menu_button))
        tap(menuItem(screen, KNCustomMenuType.MENU_CANCEL_ROUTE)!!)
        assertUsable("safe driving", screen)
        tap(screen.requireViewById<View>(R.id.bottom_menu_button))
        val settings = ShadowDialog.getLatestDialog()
        assertTrue(settings.isShowing)
        assertUsable("drive settings", settings.window!!.decorView)
        // Guidance is stopped so it does not keep running after the test ends.
        KNSDK.sharedGuidance()!!.stop()
    }
}
