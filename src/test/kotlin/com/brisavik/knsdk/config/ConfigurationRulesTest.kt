/*
 * Feeds raw JSON reply bodies straight into the two handlers, with a null second argument, and
 * reads back what ConfigurationStore keeps from them, with no network involved. The expected
 * reports come in call order: null for the well-formed resource reply, then an error for the body
 * that is not JSON.
 */
package com.brisavik.knsdk.config

import android.os.Looper
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.configuration.KNDBLibType
import com.brisavik.knsdk.common.objects.KNError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Initialization's configuration step: the gateway's config and resource-config replies as the store keeps them. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationRulesTest {
    @Test
    fun repliesFillTheStoreTheManagersAreBuiltFrom() {
        val app = RuntimeEnvironment.getApplication()
        KNSDK.install(app, app.filesDir.path)
        val store = ConfigurationStore(KNLanguageType.KNLanguageType_KOREAN, app)
        val reported = mutableListOf<KNError?>()

        ConfigResponseHandler(store, null)("""{"client_db_opt":7,"eta_interval_sec":120,"holiday":1,"clientlog":true}""".toByteArray(), null)
        assertEquals(KNDBLibType.SQLite, store.dbLibType)
        assertEquals(120, store.etaIntervalSec)
        assertTrue(store.clientLogEnabled)
        assertTrue(store.isHolidayToday())

        // Each resource URL is built from its entry's url plus its version fields and ends in an
        // empty path= parameter; the map's minor_version, 5, also becomes store.version.
        ResourceVersionHandler(store) { reported.add(it) }(
            """{"map":{"url":"https://m","major_version":"3","minor_version":5},"regeo":{"url":"https://g","minor_version":2}}""".toByteArray(), null)
        // A body that is not JSON is reported as an error with code C000.
        ResourceVersionHandler(store) { reported.add(it) }("not json".toByteArray(), null)
        // The reports are checked only after the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(null, "C000"), reported.map { it?.code })
        assertEquals(5, store.version)
        assertEquals("https://m?majorVersion=3&minorVersion=5&path=", store.mapUrl)
        assertEquals("https://g?minorVersion=2&path=", store.regeoUrl)
    }
}
