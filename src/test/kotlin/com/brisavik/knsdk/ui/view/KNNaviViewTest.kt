/*
 * Robolectric tests drive a KNNaviView that sits in a real activity and is bound to the SDK's
 * shared guidance, and check it through its delegate callbacks, its view bindings and the global
 * NaviState. Before each test, openView certifies the SDK, attaches the view and calls
 * initWithGuidance with no trip, so the view is the guidance's route and voice delegate before any
 * assertion. The tests then feed guidance objects straight into the view's callbacks and click its
 * inflated buttons. Certified.until waits for results that arrive asynchronously, such as a plan
 * coming back from the stubbed route-plan endpoint.
 */
package com.brisavik.knsdk.ui.view

import android.app.Application
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.CustomMenuItemView
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Emergency
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_IC
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.data.KNCustomMenuType
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The navigation view on the shared guidance, as the navigation screen opens it (behind certification). */
@RunWith(RobolectricTestRunner::class)
class KNNaviViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up activity to
     * attach the view to.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var guidance: KNGuidance
    private lateinit var view: KNNaviView

    /** As the navigation screen finds it: the SDK set up, then the view on the shared guidance. */
    @Before
    fun openView() {
        // Certification comes before sharedGuidance, whose result is unwrapped with !! and would
        // throw if it were null.
        Certified.enter(RuntimeEnvironment.getApplication() as Application)
        guidance = KNSDK.sharedGuidance()!!
        view = KNNaviView(activity)
        // The view is made the activity's content before it is initialized with the guidance.
        activity.setContentView(view)
        // With a null trip the view takes over the guidance without starting a route, which leaves
        // the SafetyNormal state that the first test asserts.
        view.initWithGuidance(guidance, null, KNRoutePriority.KNRoutePriority_Recommand, 0)
    }

    @Test
    fun viewInflatesItsComponentsAndTakesOverTheGuidance() {
        // requireViewById throws when the id is missing, so a component that was not inflated
        // already fails here.
        assertNotNull(view.requireViewById<View>(R.id.component_map))
        assertNotNull(view.requireViewById<View>(R.id.component_bottom_menu))
        // assertSame checks identity: the guidance now reports route and voice updates to this
        // very view.
        assertSame(view, guidance.routeGuideDelegate)
        assertSame(view, guidance.voiceGuideDelegate)
        assertEquals(KNNaviViewState.SafetyNormal, NaviState.viewState)

        // The highway-mode callback writes the requested mode into NaviState.viewState.
        view.highwayModeViewReqChangeViewMode(KNNaviViewState.DriveHighwayMode)
        assertEquals(KNNaviViewState.DriveHighwayMode, NaviState.viewState)
    }

    @Test
    fun volumeZeroSilencesTheVoiceGuides() {
        // A link sound with no distance and an empty list serves as a minimal voice guide.
        val voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_LinkSound, KNVoiceDist.KNVoiceDist_None, null, emptyList())
        // At the default volume the guide plays; after sndVolume is set to 0, the same guide is
        // refused.
        assertTrue(view.shouldPlayVoiceGuide(guidance, voice, mutableListOf()))
        view.sndVolume = 0f
        assertFalse(view.shouldPlayVoiceGuide(guidance, voice, mutableListOf()))
    }

    @Test
    fun guideEndInTheMenuAsksTheHostToEnd() {
        // Holds the view that is passed to naviViewGuideEnded, so the test can prove the callback
        // named this view.
        var ended: KNNaviView? = null
        view.guideStateDelegate = object : KNNaviView_GuideStateDelegate {
            override fun naviViewGuideState(aGuideState: KNGuideState) = Unit
            override fun naviViewGuideEnded(aNaviView: KNNaviView) {
                ended = aNaviView
            }
        }
        // A click on the bottom menu's end layout is enough, with no route being guided.
        view.requireViewById<View>(R.id.bottom_menu_guide_end_layout).performClick()
        assertSame(view, ended)
    }

    @Test
    fun screenOpenedForATripGuidesItShowsHighwayModeAndTheFullRouteCard() {
        // The stubbed route-plan endpoint answers with the canned plan, so the trip can be routed
        // without a real server.
        Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody(GuideTestRoute.planReply()) }
        val states = ArrayList<KNGuideState>()
        view.guideStateDelegate = object : KNNaviView_GuideStateDelegate {
            override fun naviViewGuideState(aGuideState: KNGuideState) { states += aGuideState }
            override fun naviViewGuideEnded(aNaviView: KNNaviView) = Unit
        }
        view.initWithGuidance(guidance, GuideTestRoute.trip(), KNRoutePriority.KNRoutePriority_Recommand, 0)
        // Waits both for the OnRouteGuide state report and for the view's switch to DriveNormal
        // before any highway data is sent.
        Certified.until("route guide") { KNGuideState.KNGuideState_OnRouteGuide in states && NaviState.viewState == KNNaviViewState.DriveNormal }

        // An interchange ahead on the high-way: the high-way info shows, and with it the high-way mode button.
        val interchange = KNHighwayRG_IC(1, "IC", KNLocation(DoublePoint(1000.0, 1500.0), guidance.route, 500, 1, 1))
        // Only the highway-info argument is set, and it carries the single interchange; every
        // other argument is null.
        view.guidanceDidUpdateRouteGuide(guidance, KNGuide_Route(null, null, null, null, null, null, KNHighwayInfo(listOf(interchange), null, null), null, null, null))
        val highwayButton = view.requireViewById<View>(R.id.highway_mode_btn)
        // isShown is true only when the button and all its ancestors are visible and attached.
        assertTrue(highwayButton.isShown)
        highwayButton.performClick()
        assertEquals(KNNaviViewState.DriveHighwayMode, NaviState.viewState)

        // The menu's full route: the card shows the guided route's time and length.
        val menu = view.binding.bottomMenu.binding.midCustom
        (0 until menu.childCount).map { menu.getChildAt(it) as CustomMenuItemView }
            .single { it.menuType == KNCustomMenuType.MENU_FULL_ROUTE.value }.performClick()
        // The card's time text is filled asynchronously, so the test waits until it is non-empty
        // before reading the card.
        Certified.until("card filled") { view.binding.routeInfo.binding.destinfoRoutePrimary.destinfoTime.text.isNotEmpty() }
        assertEquals(KNNaviViewState.DriveFullRoute, NaviState.viewState)
        assertTrue(view.binding.routeInfo.isShown)
        with(view.binding.routeInfo.binding.destinfoRoutePrimary) {
            // The route name, time and length are compared as the strings shown, which come from
            // the canned plan reply.
            assertEquals(listOf("현재경로", "1분", "700m"), listOf(pathName, destinfoTime, destinfoDistance).map { it.text.toString() })
        }

        // A stop added from the popup joins the trip's stops: the new trip's plan asks for both.
        var plan: JSONObject? = null
        // The replacement stub parses the JSON body of the next plan request into plan, then
        // answers with the same canned plan.
        Certified.replies["/api/v8/route-plan"] = { plan = JSONObject(it.body.readUtf8()); MockResponse().setBody(GuideTestRoute.planReply()) }
        // A stop is added to the trip directly, so the next plan should carry both this stop and
        // the one from the popup.
        guidance.trip!!.vias.add(KNPOI("stop 1", 1000, 1300))
        // The map is given a location guide at the interchange's position before the popup adds
        // its stop.
        view.binding.map.locationGuide = KNGuide_Location(KNGPSData(), KNGPSData(), interchange.location, null, null, null)
        // Adding a via from the popup sends a new plan request, whose body the stub captures.
        view.popupInfoViewWillAddVia(KNPOI("stop 2", 1000, 1500), 0)
        Certified.until("new plan") { plan != null }
        val vias = plan!!.getJSONArray("vias")
        // The trip's existing stop comes first in the request, then the popup's stop.
        assertEquals(listOf("stop 1", "stop 2"), (0 until vias.length()).map { vias.getJSONObject(it).getString("name") })
        // Stops the shared guidance so the route is not still being guided when later tests use
        // it.
        guidance.stop()
    }

    @Test
    fun citsButtonsShowOnlyForTheirEventsAndTheSimulationMenuStaysHidden() {
        // The emergency, accident and simulation buttons are all GONE before any CITS update.
        val buttons = with(view.binding) { listOf(emergency, accident, simulDrive) }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), buttons.map { it.visibility })
        // One emergency event, whose location has no route attached.
        val emergency = KNCits_Emergency(KNLocation(DoublePoint(1000.0, 1500.0), null, 500, 0, 0), 1L)
        view.didUpdateCitsGuide(guidance, KNGuide_Cits(listOf(emergency)))
        // Only the emergency button becomes visible; the accident and simulation buttons stay
        // GONE.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), buttons.map { it.visibility })
        // An update with no events hides the emergency button again.
        view.didUpdateCitsGuide(guidance, KNGuide_Cits(emptyList()))
        assertEquals(View.GONE, view.binding.emergency.visibility)
    }

    @Test
    fun talkbackLinksTheShownComponentsInARing() {
        // A global layout is dispatched by hand, because the traversal links are checked as they
        // stand after layout.
        view.viewTreeObserver.dispatchOnGlobalLayout()
        // Only ids whose views exist, are shown and are focusable make up the ring; findViewById
        // gives null for missing ids, and those drop out.
        val ring = view.talkbackOrderList.filter { view.findViewById<View>(it)?.let { c -> c.isShown && c.isFocusable } == true }
        assertTrue(R.id.component_map in ring)
        // Each member's before link points to the next id and its after link to the previous one,
        // wrapping at both ends; in a ring of 3, the last item's before is ring[0] and the first
        // item's after is ring[2].
        ring.forEachIndexed { i, id ->
            assertEquals(ring[(i + 1) % ring.size], view.requireViewById<View>(id).accessibilityTraversalBefore)
            assertEquals(ring[(i + ring.size - 1) % ring.size], view.requireViewById<View>(id).accessibilityTraversalAfter)
        }
        // The root view itself takes no part in the traversal chain.
        assertEquals(View.NO_ID, view.accessibilityTraversalAfter)
    }
}
