package com.brisavik.knsdk.ui.view

import android.app.Application
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.state.NaviState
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

/** J19: the navigation view on the shared guidance, as the navigation screen opens it (behind certification). */
@RunWith(RobolectricTestRunner::class)
class KNNaviViewTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var guidance: KNGuidance
    private lateinit var view: KNNaviView

    /** As the navigation screen finds it: the SDK set up, then the view on the shared guidance. */
    @Before
    fun openView() {
        Certified.enter(RuntimeEnvironment.getApplication() as Application)
        guidance = KNSDK.sharedGuidance()!!
        view = KNNaviView(activity)
        activity.setContentView(view)
        view.initWithGuidance(guidance, null, KNRoutePriority.KNRoutePriority_Recommand, 0)
    }

    @Test
    fun viewInflatesItsComponentsAndTakesOverTheGuidance() {
        assertNotNull(view.requireViewById<View>(R.id.component_map))
        assertNotNull(view.requireViewById<View>(R.id.component_bottom_menu))
        assertSame(view, guidance.routeGuideDelegate)
        assertSame(view, guidance.voiceGuideDelegate)
        assertEquals(KNNaviViewState.SafetyNormal, NaviState.viewState)

        view.highwayModeViewReqChangeViewMode(KNNaviViewState.DriveHighwayMode)
        assertEquals(KNNaviViewState.DriveHighwayMode, NaviState.viewState)
    }

    @Test
    fun volumeZeroSilencesTheVoiceGuides() {
        val voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_LinkSound, KNVoiceDist.KNVoiceDist_None, null, emptyList())
        assertTrue(view.shouldPlayVoiceGuide(guidance, voice, mutableListOf()))
        view.sndVolume = 0f
        assertFalse(view.shouldPlayVoiceGuide(guidance, voice, mutableListOf()))
    }

    @Test
    fun guideEndInTheMenuAsksTheHostToEnd() {
        var ended: KNNaviView? = null
        view.guideStateDelegate = object : KNNaviView_GuideStateDelegate {
            override fun naviViewGuideState(aGuideState: KNGuideState) = Unit
            override fun naviViewGuideEnded(aNaviView: KNNaviView) {
                ended = aNaviView
            }
        }
        view.requireViewById<View>(R.id.bottom_menu_guide_end_layout).performClick()
        assertSame(view, ended)
    }
}
