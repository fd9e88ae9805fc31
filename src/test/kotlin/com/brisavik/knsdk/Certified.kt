package com.brisavik.knsdk

import android.app.Application
import com.brisavik.knsdk.auth.AuthManager
import com.brisavik.knsdk.callback.NoOpStub
import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.guidancestate.GuidanceHolder
import com.brisavik.knsdk.tripcreate.TripUtils
import org.robolectric.util.ReflectionHelpers

/**
 * Test setup only, as the test's own call: puts KNSDK in the state that a successful certification and
 * initialization leave (the real check is never passed). gwUrl may point at a loopback MockWebServer.
 */
object Certified {
    fun enter(app: Application, gwUrl: String? = null) {
        KNSDK.install(app, app.filesDir.path)
        gwUrl?.let { KNSDK.gwUrl = it.trimEnd('/') }
        KNSDK.certification = AuthManager(app, "test-app-key", "1.0", null, null).also {
            ReflectionHelpers.setField(it, "sdkAuthToken", "test-token")
        }
        mapOf(
            "configuration" to ConfigurationStore(KNLanguageType.KNLanguageType_KOREAN, app),
            "tripManager" to TripUtils(), "guidanceManager" to GuidanceHolder(), "apiService" to NoOpStub(),
            "connection" to KNConnection(), "initSt" to KNSDKInitState.KNSDKInitState_Initialized
        ).forEach { (field, value) -> ReflectionHelpers.setField(KNSDK, field, value) }
        // The sound player registers its receiver on the app when first used, once for the whole run: used here, on the
        // test's thread, so that a guidance stop left running by an earlier test is not its first user after teardown.
        KNSoundPlayer.stopAllSound()
    }
}
