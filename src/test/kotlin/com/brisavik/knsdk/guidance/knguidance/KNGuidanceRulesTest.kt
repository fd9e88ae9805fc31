/*
 * Tests KNDriveGuidance rule methods and ResourceCache on their own, with no gateway involved.
 * Before each test the SDK is installed into the app's files directory and a new drive guidance is
 * built. The tests check the distance windows in which safety guides play for each road type, the
 * order of voice codes around a speed-limit camera, and how CITS updates add to and remove from
 * the guidance's list.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsManager
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Accident
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.resource.ResourceCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The safety frequency windows, the speed-limit voice codes and the CITS list that the guides rest on. */
@RunWith(RobolectricTestRunner::class)
class KNGuidanceRulesTest {
    private lateinit var guidance: KNDriveGuidance

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK is installed before the guidance is constructed, so the guidance is built over
        // an installed SDK.
        KNSDK.install(app, app.filesDir.path)
        guidance = KNDriveGuidance(app)
    }

    @Test
    fun theGuidesResourceCacheReportsItsInitialization() {
        // Starts non-null, so reading null right after initialize shows the callback ran
        // synchronously with no error.
        var reported: KNError? = KNError("pending")
        ResourceCache().initialize(RuntimeEnvironment.getApplication()) { reported = it }
        assertNull(reported)
    }

    @Test
    fun safetyGuidesPlayOnlyInsideTheWindowOfTheirRoadsFrequency() {
        guidance.safetyFreqModeHighWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Often
        guidance.safetyFreqModeNormalWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Rare
        // With Often on high ways the window for code 81 ends just below 550 m: 549 plays and 550
        // does not.
        assertTrue(guidance.shouldPlayGuide(81, 549, true))
        assertFalse(guidance.shouldPlayGuide(81, 550, true))
        // With Rare on normal roads the window ends just below 350 m.
        assertTrue(guidance.shouldPlayGuide(81, 349, false))
        assertFalse(guidance.shouldPlayGuide(81, 350, false))
        // The speed violation section code plays even at 5000 m on a normal road, well past the
        // 350 m cut-off that code 81 gets there.
        assertTrue(guidance.shouldPlayGuide(KNSafetyCode.KNSafetyCode_SpeedViolationSection.value.toShort(), 5000, false))
    }

    @Test
    fun speedLimitSoundComesBeforeTheCameraSound() {
        val codes = ArrayList<Any>()
        KNGuidance.addGuideCodes(codes, 81, 60, 0)
        // The limit's code 603 comes before the camera's code.
        assertEquals(listOf<Any>(603, 1081), codes)
        codes.clear()
        // A negative limit is a variable limit: section start with its extra notice.
        KNGuidance.addGuideCodes(codes, 92, -60, 0)
        assertEquals(listOf<Any>(603, 1592, 907), codes)
    }

    @Test
    fun citsDataIsListedOnceWhileInSightAndDroppedWhenExpired() {
        // Set to an empty list first, so updates have a list to add to.
        guidance.citsDataList = ArrayList()
        val manager = KNCitsManager()
        val accident = KNCitsData_Accident(7).apply { state = KNCitsDataState.KNCitsDataState_OnSight }
        guidance.citsDataUpdated(manager, accident)
        // The same in-sight data given twice is listed only once.
        guidance.citsDataUpdated(manager, accident)
        assertEquals(listOf(accident), guidance.citsDataList)
        accident.state = KNCitsDataState.KNCitsDataState_Expired
        // An Expired update removes the data from the list.
        guidance.citsDataUpdated(manager, accident)
        assertTrue(guidance.citsDataList!!.isEmpty())
    }
}
