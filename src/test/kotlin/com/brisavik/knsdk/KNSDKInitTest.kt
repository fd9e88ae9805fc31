/*
 * Tests SDK initialization: its refusals, step accounting, the full chain through Certified,
 * settings and lifecycle. setUp releases the SDK, drops the analytics manager and installs it
 * again. init calls initializeWithAppKey and pumps the main looper until the wanted number of
 * completions arrive. step calls the private setInitCompleteStep directly, so step accounting can
 * be checked without any server.
 */
package com.brisavik.knsdk

import android.Manifest
import android.app.Application
import android.os.Looper
import com.brisavik.knsdk.auth.AuthManager
import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.state2.ManagerHolder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** SDK initialization's refusals, its steps after certification and their accounting, settings and lifecycle. */
@RunWith(RobolectricTestRunner::class)
class KNSDKInitTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Collects every completion; it is cleared per test and between cases within a test.
     */
    private val results = mutableListOf<KNError?>()

    @Before
    fun setUp() {
        KNSDK.KNSDKRelease()
        KNSDK.analytixLogManager = null
        KNSDK.install(app, app.filesDir.path)
        results.clear()
    }

    /**
     * Waits for count completions for at most 20 s and does not fail on timeout; the assertions on
     * results do.
     */
    private fun init(key: String, count: Int = 1) {
        KNSDK.initializeWithAppKey(key, "1.0", aCompletion = { results.add(it) })
        val end = System.currentTimeMillis() + 20_000
        while (results.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Passes the step's int value, since setInitCompleteStep takes an int, then idles so any
     * completion work that was posted runs.
     */
    private fun step(step: KNSDKStepState, error: KNError?) {
        ReflectionHelpers.callInstanceMethod<Any?>(KNSDK, "setInitCompleteStep",
            ReflectionHelpers.ClassParameter.from(Int::class.java, step.value),
            ReflectionHelpers.ClassParameter.from(KNError::class.java, error))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun initializationIsRefusedWithItsCode() {
        // Before the location permission is granted, the attempt is refused with C302.
        init("key")
        assertEquals("C302", results.single()?.code)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        results.clear()
        // Once the permission is granted, an empty key is refused with C101.
        init("")
        assertEquals("C101", results.single()?.code)

        // The gateway stand-in refuses certification; a later attempt may start again.
        val gateway = MockWebServer().apply { dispatcher = object : Dispatcher() { override fun dispatch(r: RecordedRequest) = MockResponse().setResponseCode(403) } }
        KNSDK.gwUrl = gateway.url("").toString().trimEnd('/')
        results.clear()
        init("key")
        gateway.shutdown()
        // A refused certification gives C103, leaves the SDK not initialized and drops the
        // certification.
        assertEquals("C103", results.single()?.code)
        assertEquals(KNSDKInitState.KNSDKInitState_NotInitialized, KNSDK.initSt)
        assertNull(KNSDK.certification)

        // With no application, the attempt is refused with C010, even with the permission and a
        // key in place.
        ReflectionHelpers.setField(KNSDK, "application", null)
        results.clear()
        init("key")
        assertEquals("C010", results.single()?.code)
    }

    @Test
    fun stepsAfterCertificationMakeEveryManager() {
        Certified.enter(app)
        // With the default empty config, the GPS manager uses the location library wrapper.
        assertNotNull(KNSDK.sharedGpsManager()!!._locationSdkWrapper)
        // The map manager loaded the served styles; the network links and the reverse geocoder their served headers.
        assertNotNull(KNSDK.mapManager)
        assertNotNull(ManagerHolder.routeManager)
        val links = KNSDK.networkLinkManager!!.loader
        assertTrue(links.ready)
        // The served network bounds, (0, 0) to (100000, 100000), contain (50000, 50000) but not
        // (150000, 50000).
        assertTrue(GeometryUtil.containsIntPoint(links.header!!.bound, IntPoint(50_000, 50_000)))
        assertFalse(GeometryUtil.containsIntPoint(links.header!!.bound, IntPoint(150_000, 50_000)))
        assertTrue(KNSDK.reverseGeocoder!!.client.isReady())
        // The connection's trans id is trans-1, taken from the default token-auth replies.
        Certified.until("connection") { KNSDK.connection?.transId == "trans-1" }
        assertNotNull(KNSDK.sharedGuidance())

        // A served positioning option of 1 chooses the platform's fixes over the location library.
        Certified.enter(app) {
            // enter runs this lambda after its defaults are in place, so this config reply
            // replaces the default one.
            Certified.replies["/api/v2/config"] = { MockResponse().setBody("""{"positioning_opt":1}""") }
            Certified.initialize()
        }
        assertNull(KNSDK.sharedGpsManager()!!._locationSdkWrapper)
        assertNotNull(KNSDK.sharedGpsManager()!!._gpsPollTask)
    }

    @Test
    fun stepsCompleteOncePerAttemptAndFirstErrorWins() {
        // Steps are driven with a certification and a connection in place and no server at all.
        KNSDK.completion = { e: KNError? -> results.add(e) }
        KNSDK.certification = AuthManager(app, "key", "1.0", null, null)
        ReflectionHelpers.setField(KNSDK, "connection", KNConnection())
        KNSDKStepState.values().forEach { step(it, null) }
        // Reporting MapManager again after completion adds nothing, so results stays a single
        // null.
        step(KNSDKStepState.KNSDKInitStepState_MapManager, null)
        assertEquals(listOf<KNError?>(null), results)
        assertEquals(KNSDKInitState.KNSDKInitState_Initialized, KNSDK.initSt)

        KNSDK.KNSDKRelease()
        KNSDK.completion = { e: KNError? -> results.add(e) }
        results.clear()
        // The first error, C105, wins; the later C107 and the successful steps produce no second
        // completion.
        step(KNSDKStepState.KNSDKInitStepState_GPSManager, KNError("C105"))
        step(KNSDKStepState.KNSDKInitStepState_ReverseGeoCode, KNError("C107"))
        KNSDKStepState.values().forEach { step(it, null) }
        assertEquals(listOf("C105"), results.map { it?.code })
        assertEquals(KNSDKInitState.KNSDKInitState_NotInitialized, KNSDK.initSt)

        // A configuration that does not load ends the attempt with C104 and drops the configuration.
        results.clear()
        // A fresh configuration is set so the test can see it dropped.
        ReflectionHelpers.setField(KNSDK, "configuration", ConfigurationStore(KNLanguageType.KNLanguageType_KOREAN, app))
        val onConfig = Class.forName("com.brisavik.knsdk.KNBaseSDK\$ConfigLoadCallback").declaredConstructors.first { it.parameterCount == 2 }
            .apply { isAccessible = true }.newInstance(KNSDK, { e: KNError? -> results.add(e) }) as (KNError?) -> Unit
        // A load error, here C020, is reported as C104.
        onConfig(KNError("C020"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("C104"), results.map { it?.code })
        assertNull(KNSDK.configuration)

        // With every step done but no connection, the attempt fails as refused certification.
        KNSDK.KNSDKRelease()
        KNSDK.completion = { e: KNError? -> results.add(e) }
        results.clear()
        // Release left no connection, so every step done still ends in C103.
        KNSDKStepState.values().forEach { step(it, null) }
        assertEquals(listOf("C103"), results.map { it?.code })
    }

    @Test
    fun settingsAndLifecycle() {
        // setPOIRatio clamps the ratio to 0.5–2.0 and returns the applied value: 5 gives 2.0
        // (XLARGE), 0.1 gives 0.5 (SMALL), and 1.1 stays as it is (MEDIUM).
        assertEquals(2.0f, KNSDK.setPOIRatio(5f))
        assertEquals(KNPOISize.XLARGE, KNSDK.fontPOIType)
        assertEquals(0.5f, KNSDK.setPOIRatio(0.1f))
        assertEquals(KNPOISize.SMALL, KNSDK.fontPOIType)
        assertEquals(1.1f, KNSDK.setPOIRatio(1.1f))
        assertEquals(KNPOISize.MEDIUM, KNSDK.fontPOIType)

        KNSDK.setLanguageType(KNLanguageType.KNLanguageType_ENGLISH)
        assertEquals(KNLanguageType.KNLanguageType_ENGLISH, KNSDK.knLanguage)
        KNSDK.setBuildingFlat(true)
        // Asking for flat buildings switches buildingMode to FLAT.
        assertEquals(KNBaseSDK.BuildingMode.FLAT, KNSDK.buildingMode)

        // setCsId and setAppUserId write onto the current certification.
        KNSDK.certification = AuthManager(app, "key", "1.0", null, null)
        KNSDK.setCsId("cs")
        KNSDK.setAppUserId("user")
        assertEquals("cs", KNSDK.certification?.csId)
        assertEquals("user", KNSDK.certification?.appUserId)

        KNSDK.handleDidEnterBackground()
        assertEquals(true, KNSDK.inBackground)
        KNSDK.handleWillEnterForeground()
        assertEquals(false, KNSDK.inBackground)

        KNSDK.useSandbox()
        // After release, the certification is null and the gateway URL and language are back to
        // the values checked below, whatever useSandbox had set.
        KNSDK.KNSDKRelease()
        assertNull(KNSDK.certification)
        assertEquals("https://navisdk-api.example", KNSDK.gwUrl)
        assertEquals(KNLanguageType.KNLanguageType_KOREAN, KNSDK.knLanguage)
    }
}
