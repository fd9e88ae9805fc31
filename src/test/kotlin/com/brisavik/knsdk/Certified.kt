package com.brisavik.knsdk

import android.Manifest
import android.app.Application
import android.os.Looper
import com.brisavik.knsdk.auth.AuthManager
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.config.ConfigResponseHandler
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.config.ResourceConfigFetcher
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.repository.location.LocationRepository
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/**
 * Test setup only, as the test's own call: the state that initialization leaves behind certification. Initialization
 * runs (the given call, by default initializeWithAppKey) and its certification is refused, since nothing here answers
 * sdk-login. The test then leaves what a successful certification would (the certification with its token, the
 * attempt going on) and runs the SDK's own following steps: the configuration request and its ConfigLoadCallback
 * chain (GPS manager, map manager, network links, reverse geocoder, connection), until the attempt completes.
 *
 * The gateway and the data servers are one loopback MockWebServer, [server] (KNSDK.gwUrl and the location library's
 * serverUrl point at it). It serves what those steps ask for; a test adds its own [replies] by request path or by a
 * data server's "path=<name>", and data files by name in [files] (a data server is asked for "path=<name>" and
 * redirects to the file with its md5). Each enter starts them afresh: what initialization itself must find, a test
 * adds in its initialize call, before it runs.
 */
object Certified {
    lateinit var server: MockWebServer
        private set
    val replies = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()
    val files = ConcurrentHashMap<String, ByteArray>()

    private fun ints(vararg values: Int) = ByteBuffer.allocate(4 * values.size).apply { values.forEach { putInt(it) } }.array()

    /** Level data of the map files: version 1, bounds (0, 0)-(100000, 100000), one level of 10 x 10 meshes of 10 km. */
    private fun levels(scale: Boolean) = ByteBuffer.allocate(if (scale) 58 else 54).putInt(1).put(ints(0, 0, 100_000, 100_000))
        .apply { if (scale) putInt(1) }.putShort(1).put(ints(1, 1, 10_000, 10_000, 10, 10)).putFloat(0f).putFloat(100_000f).array()

    private val gateway = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestUrl!!
            (replies[url.encodedPath] ?: url.queryParameter("path")?.let(replies::get))?.let { return it(request) }
            url.queryParameter("path")?.let { name ->
                val file = files[name] ?: return MockResponse().setBody("""{"url":"","md5":""}""")
                return MockResponse().setBody(JSONObject().put("url", server.url("/files/$name")).put("md5", Md5Hasher.hash(file)).toString())
            }
            files[url.encodedPath.removePrefix("/files/")]?.let { return MockResponse().setBody(Buffer().write(it)) }
            return MockResponse().setResponseCode(404)
        }
    }

    /** Initialization as an app asks for it. */
    fun initialize() = KNSDK.initializeWithAppKey("test-app-key", "1.0", aCompletion = null)

    fun enter(app: Application, initialize: () -> Unit = ::initialize) {
        if (::server.isInitialized) server.shutdown()
        KNSDK.KNSDKRelease()
        // The location library keeps its last fixes for the process: each session here starts with none, as on a new device.
        LocationRepository.lastLocMap.clear()
        server = MockWebServer().apply { dispatcher = gateway }
        server.start()
        val data = server.url("/data").toString()
        replies.clear()
        replies["/api/v2/config"] = { MockResponse().setBody("{}") }
        replies["/api/v1/resource-config"] = {
            val versioned = JSONObject().put("url", data).put("minor_version", 1)
            MockResponse().setBody(JSONObject().put("map", versioned).put("map_full", versioned).put("ctlmap", versioned)
                .put("regeo", versioned).put("network", versioned).toString())
        }
        listOf("none", "route", "safety", "trace").forEach {
            replies["/api/v3/token-auth/$it"] = { MockResponse().setBody("""{"sdk_auth_token":"token","trans_id":"trans-1"}""") }
        }
        files.clear()
        files["poly/poly.info"] = levels(true)
        files["text/text.info"] = levels(true)
        files["ctlmap.info"] = levels(false)
        listOf("poly/poly_default.style", "poly/poly_search.style").forEach { files[it] = ints(1, 0, 0, 0) }
        listOf("text/ko/text_default.style", "text/ko/text_search.style").forEach { files[it] = ints(1, 0, 0, 0, 0) }
        // Network links over the same bounds in 10 x 10 meshes, and the reverse geocoder's coverage of one 1 km mesh.
        files["network.info"] = ints(1, 0, 0, 0, 0, 100_000, 100_000, 10_000, 10_000, 10, 10, 0)
        files["cregeo.info"] = ints(1, 0, 0, 1000, 1000, 1000, 1000, 0, 1, 1)

        // The device's user allows location, and its storage has free space.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 shl 20, 1 shl 19, 1 shl 19)
        KNSDK.install(app, app.filesDir.path)
        KNSDK.gwUrl = server.url("").toString().trimEnd('/')
        KMLocationManager.serverUrl = server.url("/").toString()
        initialize()
        until("certification refused") { KNSDK.certification == null }

        // What a successful certification leaves, then the steps that follow it in initializeWithAppKey.
        var result: KNError? = KNError("pending")
        val caller = KNSDK.completion
        val completion = { e: KNError? -> caller?.invoke(e); result = e }
        KNSDK.completion = completion
        KNSDK.certification = AuthManager(app, "test-app-key", "1.0", null, null)
            .also { ReflectionHelpers.setField(it, "sdkAuthToken", "token") }
        ReflectionHelpers.setField(KNSDK, "initSt", KNSDKInitState.KNSDKInitState_OnInitializing)
        val store = ConfigurationStore(KNSDK.knLanguage, app)
        ReflectionHelpers.setField(KNSDK, "configuration", store)
        val onConfig = Class.forName("com.brisavik.knsdk.KNBaseSDK\$ConfigLoadCallback").declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(KNSDK, completion) as (KNError?) -> Unit
        KNAbsRetrofitClient.addTask(HttpRequests.create(KNGetUrlForGWServer("api/v2/config"), null,
            ConfigResponseHandler(store, ResourceConfigFetcher(store, onConfig))))
        until("initialized") { result?.code != "pending" }
        check(result == null && KNSDK.initSt == KNSDKInitState.KNSDKInitState_Initialized) { "initialization failed: $result" }
        // The sound player registers its receiver on the app when first used, once for the whole run: used here, on the
        // test's thread, so that a guidance stop left running by an earlier test is not its first user after teardown.
        KNSoundPlayer.stopAllSound()
    }

    /** Runs the main looper until [done], for at most 20 s. */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
