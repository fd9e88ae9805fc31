/*
 * Holds the SDK's shared state and runs its startup, shutdown and app-lifecycle handling.
 * install() must run first to set the application and root directory. initializeWithAppKey() then
 * checks location permission, certifies the app key and requests configuration. Once configuration
 * loads, ConfigLoadCallback starts five init steps: GPS, map, network link, reverse geocoder and
 * connection. Each step reports through innerCompletion to setInitCompleteStep, which fails init
 * on the first error or finishes it once all five have reported. Most public calls check initSt or
 * a manager field before acting, results for the app are mostly posted to the main looper, and
 * KNSDKRelease() returns everything to the not-initialized state.
 */
package com.brisavik.knsdk

import android.Manifest
import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Surface
import android.view.ViewConfiguration
import com.brisavik.knsdk.analytix.AnalytixLogManager
import com.brisavik.knsdk.analytix.ConnectionStatsLog
import com.brisavik.knsdk.analytix.FlagReportMessage
import com.brisavik.knsdk.analytix.ResultCodeMessage
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.api.objects.KNPoiSearchAroundResult
import com.brisavik.knsdk.api.objects.KNSearchResult
import com.brisavik.knsdk.cache4.AtlasCache
import com.brisavik.knsdk.auth.AuthManager
import com.brisavik.knsdk.callback.NoOpStub
import com.brisavik.knsdk.callback.PoiDetailCallback
import com.brisavik.knsdk.callback.PoiSearchAroundCallback
import com.brisavik.knsdk.callback.SearchResultCallback
import com.brisavik.knsdk.map.state.ScratchCanvas
import com.brisavik.knsdk.common.certification.KNCertificationStatus
import com.brisavik.knsdk.common.gps.KATECToWGS84
import com.brisavik.knsdk.common.gps.KNGPSManager
import com.brisavik.knsdk.common.gps.KNGPSReceiver
import com.brisavik.knsdk.common.gps.WGS84ToKATEC
import com.brisavik.knsdk.common.gps.fromSimulationJson
import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.common.knconnection.KNConnectionType
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.common.util.OnKNDownloadCommandListener
import com.brisavik.knsdk.config.ConfigResponseHandler
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.config.ResourceConfigFetcher
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.AesKeyHelper
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.download2.MapDownloader
import com.brisavik.knsdk.download2.RedirectUrlParser
import com.brisavik.knsdk.geocode.GeocodeFetcher
import com.brisavik.knsdk.gesture.AppForegroundObserver
import com.brisavik.knsdk.gesture.ControlManagerRegistry
import com.brisavik.knsdk.guidance.knguidance.KNDriveGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.KNSimulGuidance
import com.brisavik.knsdk.guidancestate.GuidanceHolder
import com.brisavik.knsdk.map.KNMapManager
import com.brisavik.knsdk.map.knmaploader.parking.idl.KNParkingLotManager
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.KNMapThemePreset
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.mapmatching.RouteMapMatcher2
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.matching.LocationMatcher
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.render.RouteObjectFactory
import com.brisavik.knsdk.startup.SdkStartup
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import com.brisavik.knsdk.tripcreate.TripUtils
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMSimDataSource
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.timer
import kotlin.math.floor
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import com.brisavik.knsdk.config.DbLibTypeProvider
import com.brisavik.knsdk.download.DownloadFacade
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.geocode.ReverseGeocoderLoadListener
import com.brisavik.knsdk.mapdata2.MergedCompressData
import com.brisavik.knsdk.matching.NetworkLinkLoadListener
import com.brisavik.knsdk.api.DataLoader
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import java.net.URL

/**
 * Open so subclasses can override the simulation setters and shared accessors. Several methods
 * here read the live instance through KNSDK rather than this: sendLog, sharedGuidance,
 * makeTripWithStart and the trip file helpers.
 */
open class KNBaseSDK {

    internal fun getGpsLogging(): Boolean {
        return false
    }

    /**
     * Created at the start of certification and dropped on certification failure or release.
     * Trace, trip creation, csId and extra-info calls all go through it and do nothing while it is
     * null.
     */
    internal var certification: AuthManager? = null
    /**
     * Assigned only in the connection step of initialization. reqSearch, reqPoiDetail and
     * reqPoiSearchAround return null without sending anything while it is unset.
     */
    private var apiService: NoOpStub? = null
    internal var connection: KNConnection? = null
        private set
    /**
     * makeTripWithStart refuses to run while this is null. It is created in ConfigLoadCallback and
     * cleared on release.
     */
    private var tripManager: TripUtils? = null
    /**
     * Holds the drive and simul guidance objects, which sharedGuidance and sharedSimulGuidance
     * create lazily on first use.
     */
    internal var guidanceManager: GuidanceHolder? = null
        private set
    internal var networkLinkManager: LocationMatcher? = null
        private set
    internal var mapManager: KNMapManager? = null
        private set
    var parkingLotManager: KNParkingLotManager? = null
    internal var reverseGeocoder: GeocodeFetcher? = null
        private set
    internal var configuration: ConfigurationStore? = null
        private set
    internal var gpsManager: KNGPSManager? = null
    /**
     * Replaced on every successful pass through initializeWithAppKey with a fresh 160 by 160
     * transparent bitmap.
     */
    internal var canvasPanel: ScratchCanvas? = null
    /**
     * Set by mapDownload to the lazily started download coroutine. It is set to null on release.
     */
    internal var downloadJob: Deferred<Unit>? = null
    internal var analytixLogManager: AnalytixLogManager? = null


    internal var knLanguage: KNLanguageType = KNLanguageType.KNLanguageType_KOREAN
    internal var knColorPalette: ColorCache? = null
    internal var fontPOIType: KNPOISize = KNPOISize.MEDIUM
    private var poiRatio: Float = KNPOISize.MEDIUM.value
    internal var carDensity: Float = 1f
    internal var carSize: Pair<Float, Float>? = null
    internal var globalUIManger: UiModeManager? = null
    internal val FRICTION_LIMIT_INDEX = 13
    /**
     * Seeded from the platform's default scroll friction.
     */
    internal var friction: Float = ViewConfiguration.getScrollFriction()
    internal var flingTime: Long = 1000L
    internal var FLING_FPS: Float = 60f
    /**
     * Zero until initializeWithAppKey reads the display density, and set back to zero on release.
     */
    internal var globalDensity: Float = 0f

    internal var knStylePublisher: ControlManagerRegistry? = null

    /**
     * Maps each init step value to that step's error. A key present with a null value means the
     * step succeeded, so setInitCompleteStep tests containsKey and never reads the value.
     */
    private val errorsByStep: HashMap<Int, KNError?> = HashMap()


    /**
     * Adapts the (error, step) argument order used by the step callbacks to setInitCompleteStep's
     * (step, error) order.
     */
    private val innerCompletion: (KNError?, Int) -> Unit = { error, initStep -> setInitCompleteStep(initStep, error) }
    var completion: ((KNError?) -> Unit)? = null
    /**
     * initFailed and initFinished together make completion fire at most once per initialization
     * attempt. initializeWithAppKey and KNSDKRelease reset both flags.
     */
    private var initFailed: Boolean = false
    private var initFinished: Boolean = false


    private var initStartTime: Long = 0 // 초기화 요청 시점
    private var mapManagerInitTime: Long = 0 // 맵매니저 초기화 완료 시점
    private var networkLinkInitTime: Long = 0 // Network Link 초기화 완료 시점
    private var gpsInitTime: Long = 0 // GPS 초기화 완료 시점
    private var reverseGeocodeInitTime: Long = 0 // GeoService_reverseGeoCode 초기화 완료 시점
    private var connectionInitTime: Long = 0 // 연결확인 초기화 완료 시점
    private var initCompleteTime: Long = 0 // 초기화 완료 시점
    private var sdkUsageEndTime: Long = 0

    /**
     * Declared lateinit, so reading appContext before install() throws. initializeWithAppKey tests
     * isInitialized first for that reason.
     */
    private lateinit var application: Application
    internal val appContext: Application
        get() = application

    internal lateinit var rootDirPath: String
        private set

    /**
     * In debug mode every instance chains its own handler in front of the process-wide uncaught
     * exception handler.
     */
    init {
        if (KN_DEBUG_MODE()) {
            installUncaughtExceptionHandler()
        }
    }
    var delegate: KNSDKDelegate? = null
    /**
     * Base URL for gateway requests. useSandbox replaces it and KNSDKRelease restores this
     * default.
     */
    internal var gwUrl = "https://navisdk-api.example"
    /**
     * Moves from NotInitialized to OnInitializing to Initialized. Any failure sends it back to
     * NotInitialized, and only this class can set it.
     */
    var initSt: KNSDKInitState = KNSDKInitState.KNSDKInitState_NotInitialized
        private set
    /**
     * The simulation settings below are written by useLocationSimul, useRouteSimulWithMaxSpeed and
     * useGpsFileSimul, and KNSDKRelease resets them.
     */
    internal var locationSimul = false
        private set
    internal var gpsFileSimul = false
        private set
    internal var inBackground = false
        private set
    internal var gpsSimulFileName: String? = null
        private set
    internal var routeSimul = false
        private set
    internal var routeSimulMaxSpeed = 0
        private set
    internal var routeSimulUseSamePace = false
        private set
    internal var simulTransId: String = ""
        private set
    internal var simulDate: String = ""
        private set
    internal var simulSpeed: Double = 1.0
    private var uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * One observer serves the SDK's whole life. initializeWithAppKey unregisters it before
     * registering it again, so repeated calls never add it twice.
     */
    internal val knActivityRootLifecylceCallback: AppForegroundObserver = AppForegroundObserver()
    internal var simDataSource: KMSimDataSource = KMSimDataSource.TENTH2
        private set
    internal var simFilter: KMFilter = KMFilter.VEHICLE
        private set

    internal var carInterface = false
        private set

    /**
     * Must run before initializeWithAppKey. Without a root path, the KNSDK folder goes under the
     * app's external files directory; with a root path of "root" it becomes "root/KNSDK" on
     * Android.
     */
    fun install(aApplication: Application, aRootPath: String?) {
        this.application = aApplication
        this.rootDirPath = if (aRootPath != null) {
            aRootPath + File.separator + "KNSDK"
        } else {
            "${application.getExternalFilesDir(null)}${File.separator}KNSDK"
        }
        // The atlas dump folder is BitmapAtlas inside the root directory, with a trailing
        // separator. Previously dumped atlases are loaded right away.
        AtlasCache.setDumpDir(rootDirPath + File.separator + "BitmapAtlas" + File.separator)
        AtlasCache.loadDumpedAtlases()
    }

    fun initializeWithAppKey(aAppKey: String,
                             aClientVersion: String,
                             aCsId: String? = null,
                             aAppUserId: String? = null,
                             aLangType: KNLanguageType = KNLanguageType.KNLanguageType_KOREAN,
                             aCompletion: ((err: KNError?) -> Unit)?
    ) {
        // Runs before the lock is taken, so it also runs on calls that end with the C010 error.
        SdkStartup.prepare()
        // The lock is shared with saveUnfinishedTrip, restoreUnfinishedTrip and
        // simulateMapMatchingWithRouteJsonData, so those wait for this method's synchronous part.
        synchronized(this) {
            // Without install(), the C010 error is logged and posted to the main looper, and
            // nothing else runs.
            if (!this::application.isInitialized) {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    sendLog(0, "C010")
                    aCompletion?.invoke(
                        errorWithCode(
                            "C010",
                            "Application Context not Initialized, must be called Install()"
                        )
                    )
                }
            } else {
                // Read here only for its density value; it is built with the car-app flag false.
                val density = DisplayMetricsHelper(
                    appContext, false
                )

                kotlin.run {
                    val canvas = ScratchCanvas()
                    var width = 160
                    var height = 160

                    // The bitmap is ARGB_8888 and cleared to transparent. The Canvas built over it
                    // is not kept.
                    canvas.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    canvas.bitmap.eraseColor(Color.TRANSPARENT)
                    Canvas(canvas.bitmap)

                    this.canvasPanel = canvas
                }

                this.globalDensity = density.density

                this.globalUIManger =
                    appContext
                        .getSystemService(Context.UI_MODE_SERVICE) as UiModeManager


                // Unregistering first keeps the observer registered once; an exception from the
                // unregister call is ignored, and the finally block still registers it.
                try {
                    application.unregisterActivityLifecycleCallbacks(knActivityRootLifecylceCallback)
                } catch (e: Exception) {
                } finally {
                    application.registerActivityLifecycleCallbacks(knActivityRootLifecylceCallback)
                }
                // Uses the stored font scale factor as the POI ratio. applyPOIRatio clamps it and
                // notifies listeners only when the ratio changes.
                applyPOIRatio(getFontScaleFactor())

                this.isBuildingLanding = getBuildingLandingMode()
                // 1. Check GPS permission
                val cExternalComp = { it: KNError? ->
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        if (it != null) {
                            sendLog(0, it.code)
                        }
                        aCompletion?.invoke(it)
                    }
                    Unit
                }
                // A missing fine-location permission ends the call here. The callback logs C302
                // and posts it to aCompletion on the main looper, and initSt stays unchanged.
                if (this.checkLocationPermission(cExternalComp)) {
                    when (this.initSt) {
                        KNSDKInitState.KNSDKInitState_NotInitialized -> {
                            // Setting OnInitializing before any asynchronous work sends repeated
                            // or overlapping calls into the retry branch below, so a second init
                            // never starts alongside the first.
                            this.initSt = KNSDKInitState.KNSDKInitState_OnInitializing

                            // Clears the results, flags and timestamps of any earlier attempt, so
                            // setInitCompleteStep waits for all five steps of this attempt.
                            this.errorsByStep.clear()

                            this.completion = aCompletion
                            this.initFailed = false
                            this.initFinished = false

                            this.initStartTime = System.currentTimeMillis()
                            this.mapManagerInitTime = 0
                            this.networkLinkInitTime = 0
                            this.gpsInitTime = 0
                            this.reverseGeocodeInitTime = 0
                            this.connectionInitTime = 0
                            this.initCompleteTime = 0
                            this.sdkUsageEndTime = 0

                            // The same language is passed to ConfigurationStore below.
                            this.knLanguage = aLangType

                            // 2. Validate parameters
                            if (aAppKey.isNotEmpty()) {
                                // 3. Initiate certification
                                val certification = AuthManager(
                                    application,
                                    aAppKey,
                                    aClientVersion,
                                    aCsId,
                                    aAppUserId
                                )
                                this.certification = certification

                                // On failure the SDK returns to NotInitialized and drops the
                                // certification object, so a later call starts from the beginning;
                                // the C103 message includes error.msg when present. On success a
                                // configuration store is created and its request is queued.
                                certification.startCertification { error: KNError? ->
                                    if (error != null) {
                                        this@KNBaseSDK.certification = null
                                        this@KNBaseSDK.initSt = KNSDKInitState.KNSDKInitState_NotInitialized

                                        val handler = Handler(Looper.getMainLooper())
                                        handler.post {
                                            val msg = if (error.msg != null)
                                                "SDK Certification Failed - ${error.msg}"
                                            else
                                                "SDK Certification Failed"

                                            sendLog(0, "C103")
                                            aCompletion?.invoke(
                                                errorWithCode("C103", msg)
                                            )
                                        }
                                    } else {
                                        // Fetch configuration
                                        this@KNBaseSDK.configuration = ConfigurationStore(
                                            aLangType,
                                            application
                                        )
                                        val configurationStore = this@KNBaseSDK.configuration

                                        if (configurationStore != null) {
                                            val configLoadCallback = ConfigLoadCallback(this@KNBaseSDK, aCompletion)
                                            val resourceConfigFetcher = ResourceConfigFetcher(configurationStore, configLoadCallback)

                                            // The response goes to ConfigResponseHandler, built
                                            // over the same store and ResourceConfigFetcher.
                                            // ConfigLoadCallback is the fetcher's completion and
                                            // carries on from there.
                                            val url = KNGetUrlForGWServer(KN_GW_URL_CONFIG)
                                            val configResponseHandler = ConfigResponseHandler(configurationStore, resourceConfigFetcher)

                                            KNAbsRetrofitClient.addTask(HttpRequests.create(url, null, configResponseHandler))
                                        }
                                    }
                                }
                            } else {
                                // An empty app key is refused with C101, and the state goes back
                                // to NotInitialized so the call can be retried.
                                this.initSt = KNSDKInitState.KNSDKInitState_NotInitialized
                                val handler = Handler(Looper.getMainLooper())
                                handler.post {
                                    sendLog(0, "C101")
                                    aCompletion?.invoke(
                                        errorWithCode(
                                            "C101",
                                            "API Key Missed"
                                        )
                                    )
                                }
                            }
                        }

                        // A call after a successful init does not certify again. It only syncs
                        // csId and appUserId when they differ, then posts success.
                        KNSDKInitState.KNSDKInitState_Initialized -> {
                            if (aCsId != this.certification?.csId) {
                                this.certification?.csId = aCsId
                                // The location SDK's auth userId gets an empty string when csId is
                                // null.
                                gpsManager?._locationSdkWrapper?.config?.auth?.userId = if (aCsId == null) "" else aCsId
                            }
                            if (aAppUserId != this.certification?.appUserId) {
                                this.certification?.appUserId = aAppUserId
                            }

                            val handler = Handler(Looper.getMainLooper())
                            handler.post { aCompletion?.invoke(null) }
                        }

                        else -> {
                            // Covers the OnInitializing state. A one-shot timer on a non-daemon
                            // thread re-enters this method about one second later; cancel() runs
                            // first so it fires once. While init is still running, each retry
                            // schedules another, so the call polls every second until the state
                            // leaves OnInitializing.
                            timer(null, false, 1000L, 1000L) {
                                cancel()
                                this@KNBaseSDK.initializeWithAppKey(aAppKey, aClientVersion, aCsId, aAppUserId, aLangType, aCompletion)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the results of the five init steps. Each step result arrives here once init is
     * under way, in any order and possibly from different threads.
     */
    private fun setInitCompleteStep(initStep: Int, error: KNError?) {
        // 첫 오류가 발생하면 초기화를 실패로 처리합니다.
        if (error != null && this.initFailed == false && this.initFinished == false) {
            this.initSt = KNSDKInitState.KNSDKInitState_NotInitialized
            this.initFailed = true
            this.initFinished = true

            val handler = Handler(Looper.getMainLooper())
            handler.post {
                sendLog(0, error.code)
                this.completion?.invoke(error)
            }
            return
        }
        // After a failure, later step results are dropped. A result that arrives after success is
        // still recorded, but the initFinished test below keeps completion from firing twice.
        if (this.initFailed == false) { // 초기화에 실패하지 않았다면,
            // 각 초기화 단계의 결과를 errorsByStep에 기록합니다.
            this.errorsByStep.set(initStep, error)
            // For example, if GPS, map, network link and reverse geocoder have reported and the
            // connection has not, nothing happens yet. The connection report is the fifth key and
            // completes init.
            if (this.errorsByStep.containsKey(KNSDKStepState.KNSDKInitStepState_MapManager.value) &&
                this.errorsByStep.containsKey(KNSDKStepState.KNSDKInitStepState_NetworkLinkManager.value) &&
                this.errorsByStep.containsKey(KNSDKStepState.KNSDKInitStepState_GPSManager.value) &&
                this.errorsByStep.containsKey(KNSDKStepState.KNSDKInitStepState_ReverseGeoCode.value) &&
                this.errorsByStep.containsKey(KNSDKStepState.KNSDKInitStepState_ConnectionCode.value) &&
                this.initFinished == false
            ) {
                // All five steps reported without error. The connection must also exist; without
                // it, init fails with C103 in the else branch.
                if (connection != null) {
                    this.initSt = KNSDKInitState.KNSDKInitState_Initialized

                    // The flag report is added only when configuration is present, the connection
                    // has a non-empty transId and analytics logging is enabled.
                    val transId = this.connection?.transId
                    if (this.configuration != null && TextUtils.isEmpty(transId) == false) {
                        val loadMode = getMapLoadMode()
                        val (internalVersion, externalVersion) = localDataWithUpdateVersion()
                        val manager = analytixLogManager
                        if (manager != null) {
                            // Local map mode reports the local map version. Any other mode reports
                            // the configuration's map DB version, as returned by
                            // localDataWithUpdateVersion.
                            val mode = if (loadMode == KNMapMode.KNLocal_Map) {
                                FlagReportMessage(System.currentTimeMillis(), true, internalVersion, configuration!!.poiIconVersion, transId!!)
                            } else {
                                FlagReportMessage(System.currentTimeMillis(), false, externalVersion, configuration!!.poiIconVersion, transId!!)
                            }
                            manager.addLog(mode)
                        }
                    }


                    this.initFinished = true

                    // The end time is taken inside the main-looper post, so the measured duration
                    // includes the queue wait before completion runs.
                    this.initCompleteTime = System.currentTimeMillis()

                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        this.sdkUsageEndTime = System.currentTimeMillis()
                        // Timing stats are logged only for slow starts. For example, a start at
                        // 1000 and an end at 5200 gives 4200, which is at least 4000, so the
                        // per-step timestamps are logged with the start time as the timestamp.
                        val initDuration = this.sdkUsageEndTime - this.initStartTime
                        if (initDuration >= 4000) {
                            val manager = analytixLogManager
                            if (manager != null) {
                                manager.addLog(
                                    ConnectionStatsLog(
                                        this.mapManagerInitTime,
                                        this.networkLinkInitTime,
                                        this.gpsInitTime,
                                        this.reverseGeocodeInitTime,
                                        this.connectionInitTime,
                                        this.initCompleteTime,
                                        this.sdkUsageEndTime
                                    ).also { it.timestamp = this.initStartTime }
                                )
                            }
                        }

                        this.completion?.invoke(null)
                    }
                } else {
                    // 인증 실패
                    this.initSt = KNSDKInitState.KNSDKInitState_NotInitialized
                    // Marks this attempt failed and finished, so results that arrive later are
                    // ignored.
                    this.initFailed = true
                    this.initFinished = true

                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        sendLog(0, "C103")
                        this.completion?.invoke(
                            errorWithCode(
                                "C103",
                                "SDK Certification Failed"
                            )
                        )
                    }
                }

                // Returns whether init succeeded or failed; a step that arrives before all five
                // are present simply falls through.
                return
            }
        }
    }

    /**
     * Keeps the previous default handler and calls it after writing the exception to the log file,
     * so the platform's normal crash handling still runs.
     */
    private fun installUncaughtExceptionHandler() {
        this.uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            KNLogToFile(e)

            this@KNBaseSDK.uncaughtExceptionHandler?.uncaughtException(t, e)
        }
    }


    /**
     * Tears down in order. The release log is sent first, while the analytics manager still
     * exists. The delegate is cleared next so no further delegate callbacks fire. Each manager is
     * then stopped and dropped, every setting goes back to its default, and initSt is set last.
     */
    fun KNSDKRelease() {
        sendLog(1, null)
        this.delegate = null

        // Wrapped in try because application is lateinit. Calling release before install() would
        // otherwise throw here.
        try {
            knActivityRootLifecylceCallback.paused = false
            knActivityRootLifecylceCallback.listeners.clear()
            this.application.unregisterActivityLifecycleCallbacks(knActivityRootLifecylceCallback)
        } catch (e: Exception) { }

        // The connection is deallocated before the field is cleared, so sharedConnection returns
        // null from here on.
        this.connection?.dealloc()
        this.connection = null

        // Drive guidance is stopped, its sound container released, then deallocated. Simul
        // guidance is dropped without being stopped.
        this.guidanceManager?.let {
            it.driveGuidance?.stop()
            it.driveGuidance?.let {
                it.sndContainer?.release()
            }
            it.driveGuidance?.dealloc()
            it.driveGuidance = null

            it.simulGuidance = null
        }
        this.guidanceManager = null

        this.tripManager = null
        this.apiService = null

        this.reverseGeocoder = null

        // Evicts the network-link tile cache and drops the tracker, candidate finder and last
        // result before the matcher itself is released.
        this.networkLinkManager?.let {
            it.loader.tileCache.evictAll()
            it.tracker = null
            it.candidateFinder = null
            it.result = null
        }
        this.networkLinkManager = null


        this.parkingLotManager = null
        this.mapManager = null
        // Removes the Android location listener, stops the GMS and location-SDK clients and clears
        // their fields.
        this.gpsManager?.let {
            it._gpsStatusMonitor?.let {
                it.locationManager.removeUpdates(it.androidLocationListener)
            }
            it._gpsStatusMonitor = null
            it._gmsLocationClient?.stop()
            it._gmsLocationClient = null
            it._locationSdkWrapper?.stop()
            it._locationSdkWrapper = null

            // Each of the four GPS coroutine objects is built with the manager and launched once
            // on the single-thread actor dispatcher, under the names dealloc1 to dealloc4.
            CoroutineScope(CoroutineDispatchers.ActorDispatchers.singleThread).launch(CoroutineName("dealloc1")) { com.brisavik.knsdk.gps.GpsStartCoroutine(it)() }
            CoroutineScope(CoroutineDispatchers.ActorDispatchers.singleThread).launch(CoroutineName("dealloc2")) { com.brisavik.knsdk.gps.GpsStopCoroutine(it)() }
            CoroutineScope(CoroutineDispatchers.ActorDispatchers.singleThread).launch(CoroutineName("dealloc3")) { com.brisavik.knsdk.gps.GpsPauseCoroutine(it)() }
            CoroutineScope(CoroutineDispatchers.ActorDispatchers.singleThread).launch(CoroutineName("dealloc4")) { com.brisavik.knsdk.gps.GpsActorCoroutine(it)() }

            // Clears simulation state, cancels the poll task and purges cancelled tasks from the
            // manager's timer. The receiver lists are then emptied so no listener stays attached.
            it._simulTask = null
            it._routeSimulTask = null
            it._simulCount = 0
            it._gpsPollTask?.cancel()
            it.timer.purge()

            it._gpsReceivers.clear()
            it._locationReceivers.clear()
            it._settingsReceivers.clear()
            it._routeSimulator = null
            it._simulDataFile = null

            it._validFixReceived = false
        }
        this.gpsManager = null

        this.configuration = null
        this.certification = null
        downloadJob = null

        this.gwUrl = "https://navisdk-api.example"
        this.routeSimul = false
        this.routeSimulMaxSpeed = 0
        this.routeSimulUseSamePace = false
        this.gpsFileSimul = false
        this.inBackground = false
        this.gpsSimulFileName = null
        this.locationSimul = false
        this.simulTransId = ""
        this.simulDate = ""
        this.simulSpeed = 1.0
        this.simDataSource = KMSimDataSource.TENTH2
        this.simFilter = KMFilter.VEHICLE
        // Clearing this field does not change the process-wide default handler set by
        // installUncaughtExceptionHandler.
        this.uncaughtExceptionHandler = null


        this.globalDensity = 0f

        this.globalUIManger = null
        this.isBuildingLanding = false

        this.flingTime = 1000
        this.FLING_FPS = 60f


        this.knColorPalette = null
        this.carDensity = 1f
        this.carSize = null


        this.knStylePublisher = null
        this.knLanguage = KNLanguageType.KNLanguageType_KOREAN

        this.errorsByStep.clear()

        this.completion = null
        this.initFailed = false
        this.initFinished = false


        // Resets the car-interface flag, so a later handleCarInterfaceConnected call takes effect
        // again.
        if (this.carInterface) {
            this.carInterface = false
            this.gpsManager?._locationSdkWrapper?.kmLocationManager?.let { it.setCarConnected(false) }
        }
        // Set last, so the next initializeWithAppKey runs the full init from the NotInitialized
        // branch.
        this.initSt = KNSDKInitState.KNSDKInitState_NotInitialized
    }

    /**
     * Saves configuration, flushes analytics, then saves or deletes the unfinished trip file.
     */
    fun handleWillTerminate() {
        configuration?.saveConfiguration()

        // All pending callbacks and messages on the analytics handler are removed first. One
        // message carrying END set to true is then sent as the last item, and the manager field is
        // dropped.
        if (analytixLogManager != null) {
            analytixLogManager?.handler?.removeCallbacksAndMessages(null)
            Message().apply {
                what = 242578
                this.data = Bundle().apply {
                    putBoolean("END", true)
                }
                analytixLogManager?.handler?.sendMessage(this)
            }
        }
        analytixLogManager = null


        // A trip is saved only while drive guidance is in route guidance. Any other state,
        // including no drive guidance, passes null to saveUnfinishedTrip, which deletes the file.
        if (guidanceManager != null) {
            guidanceManager?.let { guidanceHolder ->
                if (guidanceHolder.driveGuidance?.guideState == KNGuideState.KNGuideState_Init || guidanceHolder.driveGuidance?.guideState != KNGuideState.KNGuideState_OnRouteGuide) {
                    saveUnfinishedTrip(null)
                } else {
                    guidanceHolder.driveGuidance ?: run { guidanceHolder.driveGuidance = KNDriveGuidance(KNSDK.appContext) }
                    saveUnfinishedTrip(this.sharedGuidance()?.trip)
                }
            }
        }
    }

    /**
     * Runs only on the first call after entering the foreground. The inBackground flag makes
     * repeated calls do nothing until handleWillEnterForeground clears it.
     */
    fun handleDidEnterBackground() {
        if (this.inBackground == false) {
            KNLog("handleDidEnterBackground")

            this.inBackground = true
            this.configuration?.saveConfiguration()
            gpsManager?.let { it.onBackgroundChanged(true) }

            // With no active drive guidance, the simul guidance is told it is in the background
            // and the saved trip is deleted. sharedSimulGuidance also creates a simul guidance if
            // none exists and init has finished. Otherwise the drive guidance is told, and its
            // trip is saved.
            this.guidanceManager?.let {
                if (it.driveGuidance == null || it.driveGuidance?.guideState == KNGuideState.KNGuideState_Init) {
                    sharedSimulGuidance()?.inBackground(true)
                    saveUnfinishedTrip(null)
                } else {
                    sharedGuidance()?.inBackground(true)
                    saveUnfinishedTrip(this.sharedGuidance()?.trip)
                }
            }
        }

    }

    /**
     * Undoes handleDidEnterBackground, choosing simul or drive guidance by the same test, and only
     * when the SDK was in the background.
     */
    fun handleWillEnterForeground() {
        KNLog("handleWillEnterForeground")

        if (this.inBackground) {
            this.inBackground = false
            this.gpsManager?.let { it.onBackgroundChanged(this.inBackground) }

            this.guidanceManager?.let {
                if (it.driveGuidance == null || it.driveGuidance?.guideState == KNGuideState.KNGuideState_Init) {
                    sharedSimulGuidance()?.inBackground(false)
                } else {
                    sharedGuidance()?.inBackground(false)
                }
            }

            // Holiday data is requested again on every return to the foreground.
            this.configuration?.requestHolidayInfos()
        }
    }

    /**
     * Resumes sound playback without checking pause state.
     */
    fun handleDidBecomeActive() {
        KNLog("handleDidBecomeActive")

        KNSoundPlayer.resumeWithoutPauseChecking()
    }

    fun handleWillResignActive() {
        KNLog("handleWillResignActive")
    }

    /**
     * Runs only on a change of state. A second connect with no disconnect in between does nothing.
     */
    fun handleCarInterfaceConnected() {
        if (carInterface == false) {
            carInterface = true

            this.gpsManager?.let {
                it._locationSdkWrapper?.kmLocationManager?.setCarConnected(true)
            }
        }
    }

    fun handleCarInterfaceDisconnected() {
        if (carInterface) {
            carInterface = false

            this.gpsManager?.let {
                it._locationSdkWrapper?.kmLocationManager?.setCarConnected(false)
            }
        }
    }


    /**
     * Needs a certification and a connection; otherwise it returns without calling b. After a
     * successful trace login, the connection switches to trace with the returned transId before b
     * is posted. A failed login posts the error with a null transId.
     */
    fun startTraceWithCompletion(b: ((err: KNError?, transId: String?) -> Unit)?) {
        val certification = this.certification
        if (certification == null || this.connection == null) {
            return
        }

        val cExternalComp = { it: KNError?, transId: String? ->
            if (it != null) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { b?.invoke(it, null) }
            } else {
                this.connection!!.startWithConnectionType(KNConnectionType.KNConnectionType_Trace, transId, null)

                val handler = Handler(Looper.getMainLooper())
                handler.post { b?.invoke(null, transId) }
            }
            Unit
        }

        certification.login(KNCertificationStatus.KNCertificationStatus_Trace, cExternalComp)
    }

    /**
     * Acts only while the connection is in trace mode. It logs in with None status and then
     * switches the connection back to None, using the transId from that login.
     */
    fun stopTrace() {
        val certification = this.certification
        if (certification == null || this.connection == null) {
            return
        }

        if (connection?.connectionType == KNConnectionType.KNConnectionType_Trace) {
            val cExternalComp = { it: KNError?, transId: String? ->
                this.connection!!.startWithConnectionType(KNConnectionType.KNConnectionType_None, transId, null)
            }
            certification.login(KNCertificationStatus.KNCertificationStatus_None, cExternalComp)
        }
    }

    /**
     * Only records settings. The location manager reads them when it starts, so they must be set
     * before initialization to take effect.
     */
    open fun useLocationSimul(
        transId: String?,
        date: String?,
        speed: Int = 0,
        aDataSource: KMSimDataSource = KMSimDataSource.CONNECTION,
        aFilter: KMFilter = KMFilter.VEHICLE
    ) {

        this.locationSimul = true
        this.simulTransId = if (transId == null) "" else transId
        this.simulDate = if (date == null) "" else date
        // Truncates a tenth of speed to three decimals. For speed 7, 0.1 times 7 gives
        // 0.7000000000000001, which times 1000 floors to 700, giving 0.7. The default speed of 0
        // gives 0.0, not the field's initial 1.0.
        this.simulSpeed = floor(0.1 * speed * 1E3) / 1E3
        this.simDataSource = aDataSource
        this.simFilter = aFilter
    }

    /**
     * Turns on route simulation with the given maximum speed and pace setting, kept until release.
     */
    open fun useRouteSimulWithMaxSpeed(
        maxSpeed: Int,
        UseSamePace: Boolean = false) {
        this.routeSimul = true
        this.routeSimulMaxSpeed = maxSpeed
        this.routeSimulUseSamePace = UseSamePace

    }

    /**
     * A null file name is stored as null, and the GPS file flag is set either way.
     */
    open fun useGpsFileSimul(fileName: String? = null
    ) {
        this.gpsFileSimul = true
        this.gpsSimulFileName = fileName
    }

    /**
     * Returns without calling aCompletion when no map engine exists. Otherwise a MapDownloader is
     * created if missing and stopped, and all downloads on the mesh store are cancelled with
     * aCompletion.
     */
    fun clearDBFile(aCompletion: ((KNError?) -> Unit)?) {
        val aAssetHandler = mapManager?.mapEngine
        aAssetHandler ?: return

        if (mapManager?.mapSettings == null) {
            mapManager?.mapSettings = MapDownloader(aAssetHandler)
        }

        mapManager?.mapSettings?.onStop()

        val aSimpleClientDownloadManager = aAssetHandler.meshStore

        aSimpleClientDownloadManager?.cancelAll(aCompletion)


    }

    /**
     * Returns mapSettings as the download command listener, or null when no map manager exists.
     * With no mesh store, no download is started and the listener is never called.
     */
    fun localMapDownload(onDownloadStateListener: OnDownloadStateListener, isAutoSwap: Boolean): OnKNDownloadCommandListener? {
        val aAssetHandler = mapManager?.mapEngine
        val aSimpleClientDownloadManager = aAssetHandler?.meshStore

        if (aSimpleClientDownloadManager != null) {
            if (mapManager?.mapSettings == null) {
                mapManager?.mapSettings = MapDownloader(MapCacheService)
            }

            // allowCellular takes the isAutoSwap flag.
            mapManager?.mapSettings?.allowCellular = isAutoSwap

            // Formatting with "%1$s" gives "text/en/merge" here and "text/ko/merge" for the Korean
            // path below. They are passed to mapDownload as the save path and map name.
            val POINTS_URL: String = String.format("text/%1\$s/merge", *arrayOf<Any>("en"))
            val POLY_URL: String = String.format("text/%1\$s/merge", *arrayOf<Any>("ko"))

            val config = configuration
            val mapDbUrl = config?.mapDbUrl

            if (mapDbUrl != null) {
                // The map version is parsed from the configured map DB URL, and the same number
                // keys the download point and the loader's size lookup.
                val mapVersion = RedirectUrlParser.parseIndexFromUrl(config!!, mapDbUrl)

                // If the mesh store is not ready although this version's download is recorded as
                // finished, the download point is cleared before the check below.
                if (aSimpleClientDownloadManager.isReady() == false && isDbDownloadFinish(mapVersion.toLong())) {
                    KNClearDownloadPoint(mapVersion)
                }

                // A finished and ready version reports its size through onFinish at once and
                // starts no download.
                if (isDbDownloadFinish(mapVersion.toLong()) && aSimpleClientDownloadManager.isReady()) {
                    mapManager?.mapSettings?.listener = onDownloadStateListener
                    onDownloadStateListener.onFinish(aSimpleClientDownloadManager.getSize(mapVersion))
                } else {
                    val networkDispatcher = CoroutineDispatchers.NetworkDispatchers.nretClient

                    // runBlocking waits only until mapDownload returns. The download itself runs
                    // in downloadJob on its own scope, so this call does not wait for it.
                    runBlocking(networkDispatcher) {
                        mapDownload(
                            mapDbUrl, mapVersion, aSimpleClientDownloadManager,
                            "poly/merge", POINTS_URL, POLY_URL,
                            onDownloadStateListener)
                    }
                }
            }
        }
        return mapManager?.mapSettings
    }

    /**
     * Returns the local map version first. The second value is the configuration's map DB version,
     * or -1 when there is no configuration.
     */
    fun localDataWithUpdateVersion(): Pair<Int, Int> {
        val roadVersion = this.configuration?.mapDbVersion ?: -1
        return Pair(localMapVersion.toInt(), roadVersion)
    }

    fun useSandbox() {
        this.gwUrl = "https://sandbox-navisdk-api.example"
    }

    fun sdkName(): String {
        return "1.12.7"
    }

    fun sdkVersion(): String {
        return "25081401"
    }

    /**
     * Also updates the location SDK's auth userId, using an empty string for null. This matches
     * the sync done in initializeWithAppKey's Initialized branch.
     */
    fun setCsId(aCsId: String?) {
        this.certification?.csId = aCsId
        gpsManager?._locationSdkWrapper?.config?.auth?.userId = if (aCsId == null) "" else aCsId
    }

    fun setAppUserId(aAppUserId: String?) {
        this.certification?.appUserId = aAppUserId
    }


    /**
     * The defaults read the current certification values, so calling with no arguments sets them
     * again unchanged. Both calls do nothing while certification is null.
     */
    open fun setAppExtraInfos(aAppVersion: String? = certification?.referrer, aExtraInfo: String? = certification?.extraInfo) {
        KNLog3("====> setAppExtraInfos : [${aAppVersion}], [${aExtraInfo}]")

        this.certification?.setReferrer(aAppVersion)
        this.certification?.setExtraInfo(aExtraInfo)

    }

    fun getPOIRatio(): Float {
        return this.poiRatio
    }

    /**
     * Returns the ratio after clamping, which can differ from the argument.
     */
    fun setPOIRatio(ratio: Float): Float {
        applyPOIRatio(ratio)
        return this.poiRatio
    }

    /**
     * Clamps the ratio, picks the POI size band, and when the ratio changes stores it and notifies
     * foreground observers.
     */
    private fun applyPOIRatio(multi: Float) {
        // Keeps the ratio within 0.5 and 2.0; for example 3.0 becomes 2.0 and 0.2 becomes 0.5.
        val pRatio = Math.min(2.0f, Math.max(0.5f, multi))
        val pPOISize: KNPOISize
        // Each band maps to its lower named size. For example, a ratio between SMALL_TO_MEDIUM and
        // MEDIUM gives SMALL_TO_MEDIUM, and anything at or above XLARGE gives XLARGE.
        if (pRatio <= KNPOISize.SMALL.value) {
            pPOISize = KNPOISize.SMALL
        } else if (pRatio >= KNPOISize.SMALL.value && pRatio < KNPOISize.SMALL_TO_MEDIUM.value) {
            pPOISize = KNPOISize.SMALL
        } else if (pRatio >= KNPOISize.SMALL_TO_MEDIUM.value && pRatio < KNPOISize.MEDIUM.value) {
            pPOISize = KNPOISize.SMALL_TO_MEDIUM
        } else if (pRatio >= KNPOISize.MEDIUM.value && pRatio < KNPOISize.MEDIUM_TO_LARGE.value) {
            pPOISize = KNPOISize.MEDIUM
        } else if (pRatio >= KNPOISize.MEDIUM_TO_LARGE.value && pRatio < KNPOISize.LARGE.value) {
            pPOISize = KNPOISize.MEDIUM_TO_LARGE
        } else if (pRatio >= KNPOISize.LARGE.value && pRatio < KNPOISize.XLARGE.value) {
            pPOISize = KNPOISize.LARGE
        } else if (pRatio >= KNPOISize.XLARGE.value) {
            pPOISize = KNPOISize.XLARGE
        } else {
            pPOISize = KNPOISize.MEDIUM
        }
        // fontPOIType is updated before the check below, so it follows the band even when the
        // ratio is unchanged.
        this.fontPOIType = pPOISize
        // The font scale factor and observers are touched only on an actual change.
        if (this.poiRatio == pRatio) return
        this.poiRatio = pRatio
        setFontScaleFactor(pRatio)

        // Exceptions are caught around the whole loop. An observer that throws ends the loop, and
        // nothing reaches the caller.
        try {
            for (observer in this.knActivityRootLifecylceCallback.listeners) {
                observer.onFontUpdateApp()
            }
        } catch (e: Exception) { }
    }

    fun handleDidReceiveMemoryWarning() {
    }

    fun sharedGpsManager(): KNGPSManager? {
        return this.gpsManager
    }

    /**
     * Does nothing without a delegate. Otherwise the delegate is called on the main looper.
     */
    internal fun locationAuthorizationDenied() {
        val aDelegate = this.delegate
        aDelegate?.let {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                aDelegate.knsdkNeedsLocationAuthorization()
            }
        }
    }

    /**
     * Stores the language and passes it to every control manager registered with the style
     * publisher. Null entries are skipped, and nothing is forwarded before the publisher exists.
     */
    fun setLanguageType(language: KNLanguageType) {
        knLanguage = language

        val knStylePublisher = this.knStylePublisher
        if (knStylePublisher != null) {
            val array = knStylePublisher.controlManagers.keys

            for (key in array) {
                val controlManager = knStylePublisher.controlManagers[key]
                controlManager?.let {
                    it.onLanguageType(language)
                }
            }
        }


    }

    internal fun sharedAnalytixLogManager(): AnalytixLogManager? {
        return analytixLogManager
    }

    /**
     * Hides the connection until init has fully finished, even though the field is set during the
     * connection step.
     */
    internal open fun sharedConnection(): KNConnection? {
        return when {
            initSt == KNSDKInitState.KNSDKInitState_Initialized -> connection
            else -> null
        }
    }

    internal open fun sharedNetworkLinkManager(): LocationMatcher? {
        return networkLinkManager
    }

    var isShowPoi = true
    var isShowBuilding = true

    internal var isBuildingLanding: Boolean = false

    enum class BuildingMode {
        FLAT, THREE_DIMENSION, TEXTURE, PLANE,
    }
    internal var buildingMode: BuildingMode = BuildingMode.THREE_DIMENSION

    /**
     * Every assignment also sets buildingMode: true gives FLAT, false gives THREE_DIMENSION.
     */
    internal var isBuildingFlat: Boolean = false
        set(value) {
            field = value
            buildingMode = if (value) BuildingMode.FLAT else BuildingMode.THREE_DIMENSION
        }

    fun setBuildingFlat(isFlat: Boolean) {
        isBuildingFlat = isFlat
    }


    /**
     * Returns null until init has finished or while there is no guidance holder. Otherwise it
     * creates the drive guidance on first use and returns the same instance afterwards.
     */
    fun sharedGuidance(): KNDriveGuidance? {

        // 초기화 상태가 아닐 때 null 반환
        if (initSt != KNSDKInitState.KNSDKInitState_Initialized) {
            return null
        }

        // driveGuidance가 없는 경우 생성
        guidanceManager?.let { guidanceHolder ->
            if (guidanceHolder.driveGuidance == null) {
                guidanceHolder.driveGuidance = KNDriveGuidance(KNSDK.appContext)
            }
            return guidanceHolder.driveGuidance as KNDriveGuidance
        }

        return null
    }

    /**
     * Stops the simul guidance, if any, before dropping it, so the next sharedSimulGuidance call
     * builds a new one.
     */
    fun removeSharedSimulGuidance() {
        guidanceManager?.let {
            it.simulGuidance?.let {
                it.stop()

                guidanceManager?.simulGuidance = null
            }
        }
    }

    /**
     * Returns null before init finishes. An existing simul guidance is returned as is.
     */
    fun sharedSimulGuidance(): KNSimulGuidance? {
        if (this.initSt == KNSDKInitState.KNSDKInitState_Initialized) {

            guidanceManager?.let { guidanceHolder ->
                if (guidanceHolder.simulGuidance == null) {
                    val driveGuidance = guidanceHolder.driveGuidance
                    // A new simul guidance is not created while drive guidance exists in any state
                    // other than Init.
                    if (driveGuidance != null && driveGuidance.guideState != KNGuideState.KNGuideState_Init) {
                        return null
                    }
                    guidanceHolder.simulGuidance = KNSimulGuidance(KNSDK.appContext)
                }

                return guidanceHolder.simulGuidance as KNSimulGuidance
            }
        }
        return null
    }


    /**
     * aCompletion is always posted to the main looper. When init has not finished or there is no
     * trip manager, it receives C116 and a null trip.
     */
    fun makeTripWithStart(
        aStart: KNPOI,
        aGoal: KNPOI,
        aVias: List<KNPOI>?,
        aCsId: String? = null,
        aCompletion: ((err: KNError?, oTrip: KNTrip?) -> Unit)) {

        if (this.initSt == KNSDKInitState.KNSDKInitState_Initialized && this.tripManager != null) {
            // Wraps aCompletion so whatever TripCreateCallback reports is delivered on the main
            // looper.
            val completion = { err: KNError?, trip: KNTrip? ->
                val handler = Handler(Looper.getMainLooper())
                handler.post { aCompletion(err, trip) }
                Unit
            }
            val task = TripCreateCallback(aStart, aGoal, aVias, aCsId, completion)

            // The guide-status login runs TripCreateCallback with its result, which carries the
            // start, goal, vias and csId.
            KNSDK.certification?.login(KNCertificationStatus.KNCertificationStatus_Guide, task)
            return
        }

        val handler = Handler(Looper.getMainLooper())
        handler.post { aCompletion(KNError("C116", "SDK has not been initialized"), null) }
    }

    /**
     * A trip with a current route is written to unfinished.trip under the root directory. A null
     * trip, or one without a route, deletes that file.
     */
    private fun saveUnfinishedTrip(trip: KNTrip?) {

        // Shares the instance lock with restoreUnfinishedTrip, so a save and a restore never
        // overlap.
        synchronized(this) {
            val path = KNGetRootDir() + File.separator + "unfinished.trip"
            val route = trip?.curRoute
            if (route != null) {
                // The layout is the route priority value, then its avoid options, each as an int,
                // then the trip's own serialized form. The priority must be non-null, since !!
                // throws otherwise.
                val writer = BinaryWriter()
                writer.writeInt(route.priority!!.value)
                writer.writeInt(route.avoidOptions)
                trip.serialize(writer)
                val bytes = writer.toByteArray()

                if (bytes != null) {
                    val file = File(path)
                    val outputStream = FileOutputStream(file)
                    // Encrypted with a helper keyed from the certification's auth token.
                    // restoreUnfinishedTrip decrypts with a helper built the same way.
                    val encrypted = AesKeyHelper(
                        KNSDK.certification?.sdkAuthToken
                    ).encrypt(bytes)
                    outputStream.write(encrypted)
                    outputStream.close()
                }
            } else {
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }


    /**
     * Offers a trip saved by saveUnfinishedTrip to the delegate. It runs during the connection
     * step of init.
     */
    internal fun restoreUnfinishedTrip() {
        synchronized(this) {
            val path = KNGetRootDir() + File.separator + "unfinished.trip"
            val file = File(path)
            if (file.exists()) {
                // The whole file is read into memory.
                val bytes = FileInputStream(file).use { it.readBytes() }
                // With no delegate, or an empty file, nothing is decoded. The file is still
                // deleted below.
                if (bytes.isNotEmpty() && this.delegate != null) {
                    val storage = AesKeyHelper(
                        KNSDK.certification?.sdkAuthToken
                    ).decrypt(bytes)

                    if (storage != null) {
                        val reader = BigEndianReader(storage)
                        var storedValue: Int

                        storedValue = reader.readInt()

                        // A stored value that matches no KNRoutePriority falls back to
                        // KNRoutePriority_Recommand.
                        val priority = KNRoutePriority.values().firstOrNull { it.value == storedValue }
                            ?: KNRoutePriority.KNRoutePriority_Recommand
                        // The second int is the avoid options. It reuses storedValue and is passed
                        // to the delegate as the third argument.
                        storedValue = reader.readInt()

                        val trip = KNTrip()
                        if (trip.deSerialize(reader)) {
                            val handler = Handler(Looper.getMainLooper())
                            handler.post {
                                this.delegate?.knsdkFoundUnfinishedTrip(trip, priority, storedValue)
                            }
                        }
                    }

                }
                // Runs after every read attempt that returns normally, so a saved trip is offered
                // once.
                file.delete()
            }
        }
    }


    /**
     * Reloads the route data for the configured map DB version, or -1 without configuration. It
     * does nothing when there is no map manager.
     */
    @Deprecated(message = "Rollback is no longer supported.")
    fun revertMapDb(aCompletion: ((err: KNError?) -> Unit)?) {
        mapManager?.let {
            MapCacheService.provider?.loadRoute(configuration?.mapDbVersion ?: -1, aCompletion)
        }
    }

    /**
     * Asks the map cache provider to check its resource only when a map engine exists. Otherwise
     * aCompletion is never called.
     */
    fun swapMapDb(aCompletion: ((err: KNError?) -> Unit)?) {
        if (mapManager?.mapEngine != null) {
            MapCacheService.provider?.checkResource(aCompletion)
        }
    }


    /**
     * Returns null, sending nothing and never calling aCompletion, while apiService is unset.
     * Otherwise it queues the search and returns Unit, and SearchResultCallback receives the
     * response.
     */
    fun reqSearch(aKeyword: String,
                  aPageNo: Int,
                  aPageSize: Int,
                  aRequest: KNSearchReqType,
                  aX: Int,
                  aY: Int,
                  aCompletion: ((err: KNError?, result: KNSearchResult?) -> Unit)?): Unit? {
        apiService ?: return null
        val aGWUrl = KNGetUrlForGWServer(KN_GW_URL_POI_SEARCH)
        val oReq = JSONObject()
        oReq.put("keyword", aKeyword)
        oReq.put("page_no", aPageNo)
        oReq.put("page_size", aPageSize)
        oReq.put("request", aRequest.value)
        oReq.put("x", aX)
        oReq.put("y", aY)

        KNAbsRetrofitClient.addTask(HttpRequests.create(aGWUrl, oReq, SearchResultCallback(aCompletion)))
        return Unit
    }

    /**
     * An empty list, or one whose ids are all blank after trimming, calls aCompletion at once on
     * the caller's thread with two nulls and sends nothing.
     */
    fun reqPoiDetail(aIdList: List<String>, aCompletion: ((err: KNError?, result: KNPoiDetailResult?) -> Unit)?): Unit? {
        apiService ?: return null

        val oReq = JSONObject()
        // Ids that are blank after trimming are left out of id_list.
        if (aIdList.isNotEmpty()) {
            val oIdList = JSONArray()

            aIdList.map { it: String ->
                val tid = it.trim()
                if (TextUtils.isEmpty(tid) == false) {
                    oIdList.put(it)
                }
            }

            if (oIdList.length() == 0) {
                aCompletion?.invoke(null, null)
                return Unit
            }

            oReq.put("id_list", oIdList)
        } else {
            aCompletion?.invoke(null, null)
            return Unit
        }

        val aGWUrl = KNGetUrlForGWServer(KN_GW_URL_POI_DETAIL)

        KNAbsRetrofitClient.addTask(HttpRequests.create(aGWUrl, oReq, PoiDetailCallback(aCompletion)))
        return Unit
    }

    /**
     * Same null-return rule as reqSearch. The response goes to PoiSearchAroundCallback.
     */
    fun reqPoiSearchAround(
        aCCode: Int,
        aFuelType: KNCarFuel,
        aPos: DoublePoint,
        aMBR: MBR,
        aCompletion: ((err: KNError?, result: KNPoiSearchAroundResult?) -> Unit)?): Unit?
    {
        apiService ?: return null

        // Fuel types without a case of their own, including the default, are sent as GASOLINE.
        var fuelStr: String = "GASOLINE"
        when (aFuelType) {
            KNCarFuel.KNCarFuel_Diesel -> {
                fuelStr = "DIESEL"
            }
            KNCarFuel.KNCarFuel_LPG -> {
                fuelStr = "LPG"
            }
            KNCarFuel.KNCarFuel_Electric -> {
                fuelStr = "ELECTRIC"
            }
            KNCarFuel.KNCarFuel_Premium_Gasoline -> {
                fuelStr = "GASOLINE_SUPER"
            }
            else -> {
                fuelStr = "GASOLINE"
            }
        }


        val aGWUrl = KNGetUrlForGWServer(KN_GW_URL_POI_SEARCH_AROUND)
        val oReq = JSONObject()
        oReq.put("c_code", aCCode)

        val oMBR = JSONObject()
        oMBR.put("min_x", aMBR.min.x)
        oMBR.put("min_y", aMBR.min.y)
        oMBR.put("max_x", aMBR.max.x)
        oMBR.put("max_y", aMBR.max.y)
        // The mesh filter carries the bounding box plus a limit of 30 and the cache flag set to
        // true.
        oMBR.put("max", 30)
        oMBR.put("cache", true)
        oReq.put("mesh_filter", oMBR)
        // The position is truncated toward zero, so an x of 312345.9 is sent as 312345.
        oReq.put("x", aPos.x.toInt())
        oReq.put("y", aPos.y.toInt())
        oReq.put("sort", "KNAVI_SCORE")
        oReq.put("fuel_type", fuelStr)


        KNAbsRetrofitClient.addTask(HttpRequests.create(aGWUrl, oReq, PoiSearchAroundCallback(aCompletion)))
        return Unit
    }

    /**
     * Before init finishes, or without a geocoder, aCompletion receives all nulls with no error.
     * inUiThread chooses between posting to the main looper and calling on the current thread.
     */
    fun reverseGeocodeWithPos(aKatecPos: DoublePoint, inUiThread: Boolean = true, aCompletion: ((err: KNError?, city: String?, county: String?, town: String?, city2: String?) -> Unit)?) {
        if (initSt == KNSDKInitState.KNSDKInitState_Initialized) {
            val reverse = this.reverseGeocoder
            if (reverse != null) {
                // The KATEC position is converted to an integer point before the request.
                reverse.requestMesh(
                    GeometryUtil.toIntPoint(aKatecPos)
                ) { err: KNError?, city: String?, county: String?, town: String?, city2: String? ->
                    if (inUiThread) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            aCompletion?.invoke(err, city, county, town, city2)
                        }
                    } else {
                        aCompletion?.invoke(err, city, county, town, city2)
                    }
                }
                return
            }
        }
        if (aCompletion != null) {
            if (inUiThread) {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    aCompletion.invoke(null, null, null, null, null)
                }
            } else {
                aCompletion.invoke(null, null, null, null, null)
            }
        }
    }


    /**
     * Blocks the calling thread and holds the instance lock until every fix has been matched.
     * aCompletion runs on the caller's thread, with null only when there is no network-link
     * manager.
     */
    fun simulateMapMatchingWithRouteJsonData(
        aRouteJsonData: JSONObject,
        aGpsJsonData: JSONArray,
        aCompletion: ((results: List<MatchingResult>?) -> Unit)?)
    {
        Calendar.getInstance(Locale.getDefault())

        if (this.networkLinkManager != null) {
            synchronized(this) {
                val route = KNRoute(aRouteJsonData)

                val simulGuide = RouteMapMatcher2(
                    route,
                    null
                )

                val matchingManager = this.networkLinkManager!!
                // The tracker is reset before and after the run, so earlier matching state neither
                // affects these results nor lingers afterwards.
                matchingManager.tracker?.reset()

                val results = mutableListOf<MatchingResult>()
                // Each element must be a JSONObject, or the cast throws. The loop below ends once
                // the loader has the mesh at the point or the header's bound does not contain it;
                // with no header yet, it keeps waiting for the mesh.
                for (i in 0 until aGpsJsonData.length()) {
                    val obj = aGpsJsonData.get(i) as JSONObject

                    val data = fromSimulationJson(obj)

                    // GPS에 해당하는 링크 가져오기
                    while (this.networkLinkManager!!.loader.hasMeshAt(data.intPos) == false &&
                        this.networkLinkManager!!.loader.header?.let { GeometryUtil.containsIntPoint(it.bound, data.intPos) } != false) {
                        val aMBR = MBR(data.intPos, data.intPos)
                        this.networkLinkManager!!.loader.prefetch(aMBR)

                        // This blocks the calling thread. It re-requests the mesh every 500 ms until
                        // the mesh containing data.intPos is loaded; a point outside the network's
                        // bounds has no mesh to load, so its fix is matched without one.
                        Thread.sleep(500)
                    }

                    // Each fix is handed to the network-link matcher through an UpdateTask on
                    // GuidanceActorLauncher before the route matcher matches it.
                    networkLinkManager?.let {
                        val task = LocationMatcher.UpdateTask(it, data)
                        GuidanceActorLauncher.launch(task)
                    }


                    //3. 매칭
                    val (matchingResult, isSimulatingNow) = simulGuide.match(data)
                    // Results keep the order of the GPS array, one per fix.
                    results.add(matchingResult)
                }
                this.networkLinkManager!!.tracker?.reset()

                aCompletion?.invoke(results)
            }
            return
        }
        aCompletion?.invoke(null)
    }

    /**
     * Returns null, registering nothing, when there is no GPS manager.
     */
    fun requestLocationUpdate(delegate: KNGPSReceiver): Unit? {
        return sharedGpsManager()?.let {
            it.requestUpdate(delegate)
            Unit
        }
    }

    fun removeLocationUpdate(delegate: KNGPSReceiver): Unit? {
        return sharedGpsManager()?.let {
            it.stopUpdate(delegate)
            Unit
        }
    }


    /**
     * Returns null, and never calls completion, when there is no map manager. Otherwise the theme
     * is applied to the view.
     */
    fun bindingMapView(mapView: KNMapView, mapTheme: KNMapTheme, displayUnitType: KNDisplayUnitType = KNDisplayUnitType.DEFAULT, completion: ((err: KNError?) -> Unit)?): Unit? {
        if (mapManager != null) {
            KNMapManager.applyMapTheme(mapView, mapTheme, displayUnitType, completion)
            return Unit
        }
        return null
    }

    /**
     * Same as the overload above, using the DEFAULT display unit type.
     */
    fun bindingMapView(mapView: KNMapView, mapTheme: KNMapTheme, completion: ((err: KNError?) -> Unit)?): Unit? {
        if (mapManager != null) {
            KNMapManager.applyMapTheme(mapView, mapTheme, KNDisplayUnitType.DEFAULT, completion)
            return Unit
        }
        return null
    }


    /**
     * mapTheme must be a KNMapThemePreset, or the cast throws. Width or height of zero or less,
     * including the default -1, is replaced by the screen size.
     */
    fun makeRendererWithFrame(context: Context, mapTheme: KNMapTheme, width: Float = -1f, height: Float = -1f, surface: Surface, isCarApp: Boolean = false): KNMapControlManager? {
        return if (mapManager != null) {
            // Search display uses the guide and search managers. Every other display type uses the
            // route and traffic managers.
            val displayType = (mapTheme as KNMapThemePreset).displayType
            val (routeStyle, guidanceStyle) = when (displayType) {
                KNDisplayType.KNDisplayType_SEARCH -> Pair(ManagerHolder.guideManager, ManagerHolder.searchManager)
                else -> Pair(ManagerHolder.routeManager, ManagerHolder.trafficManager)
            }
            val density = DisplayMetricsHelper(context, isCarApp)
            // The scale passed to the object factory is 1.2 on tablets. Otherwise it is 0.8 times
            // this value: for example, density 1.0 gives 0.8 times 1.3, which is 1.04, and density
            // 2.0 gives 0.8.
            val maxFps = if (!density.isTabletMode && density.density < 1.5f) 1.3f else 1f
            val screenWidth = if (width > 0) width else density.screenWidth.toFloat()
            val screenHeight = if (height > 0) height else density.screenHeight.toFloat()

            // Tablet mode also records the current display density and half the view size as the
            // car size. For example, 1920 by 1080 gives 960 by 540.
            if (density.isTabletMode) {
                val curDensity = context.resources.displayMetrics.density
                KNSDK.carDensity = curDensity
                KNSDK.carSize = Pair((screenWidth / 2f), (screenHeight / 2f))
            }

            val renderer = EglSurfaceRenderer(surface)

            val objectFactory =
                RouteObjectFactory.Creator.create(routeStyle, guidanceStyle, context, (if (density.isTabletMode) 1.2f else (0.8f * maxFps)), density)


            if (objectFactory != null) {
                objectFactory.viewWidth = screenWidth
                objectFactory.viewHeight = screenHeight
                objectFactory.displayType = displayType
                objectFactory.renderSuspended.set(false)

                val surfaceWidth = screenWidth.toInt()
                val surfaceHeight = screenHeight.toInt()

                // Throws IllegalStateException when the renderer already has a render thread.
                check(renderer.renderThread == null) { "setRenderer has already been called for this instance." }
                if (renderer.configChooser == null) {
                    renderer.configChooser = EglSurfaceRenderer.Depth16ConfigChooser(renderer.eglContextVersion)
                }
                if (renderer.contextFactory == null) {
                    renderer.contextFactory = EglSurfaceRenderer.EglContextFactory()
                }
                if (renderer.windowSurfaceFactory == null) {
                    renderer.windowSurfaceFactory = EglSurfaceRenderer.EglWindowSurfaceFactory()
                }
                renderer.renderer = objectFactory
                // The render thread starts only after the factories and the object factory are in
                // place, since it is built from the renderer's weak reference.
                renderer.renderThread = EglSurfaceRenderer.RenderThread(renderer.weakSelf).also { it.start() }
                val glThread = renderer.renderThread!!

                // GL 스레드가 서피스를 만들 때까지 대기
                val lock = EglSurfaceRenderer.glLock
                // Marks the surface present and wakes the GL thread under the shared lock. The
                // caller then blocks only while the thread is paused, has no ready surface and has
                // not exited; if the thread is not paused, it continues at once.
                synchronized(lock) {
                    glThread.hasSurface = true
                    glThread.surfaceReady = false
                    (lock as java.lang.Object).notifyAll()
                    while (glThread.paused && !glThread.surfaceReady && !glThread.exited) {
                        try {
                            (lock as java.lang.Object).wait()
                        } catch (e: InterruptedException) {
                            // Restores the interrupt flag, and the loop keeps checking its
                            // condition.
                            Thread.currentThread().interrupt()
                        }
                    }
                }

                objectFactory.viewWidth = surfaceWidth.toFloat()
                objectFactory.viewHeight = surfaceHeight.toFloat()
                // Resizes to the integer view size after the surface wait.
                renderer.resize(surfaceWidth, surfaceHeight)
            }

            // A control manager is returned whenever a map manager exists, with the theme set on
            // it.
            KNMapControlManager(context, renderer, screenWidth, screenHeight, isCarApp).also { manager ->
                manager.mapTheme = mapTheme
            }
        } else null
    }

    fun convertKATECToWGS84(aKatecX: Int, aKatecY: Int): DoublePoint {
        return KATECToWGS84(aKatecX, aKatecY)
    }
    fun convertWGS84ToKATEC(aWgs84Lon: Double, aWgs84Lat: Double): DoublePoint {
        return WGS84ToKATEC(aWgs84Lon, aWgs84Lat)
    }

    /**
     * Checks only ACCESS_FINE_LOCATION. On denial the callback receives C302 synchronously, and
     * the method returns false.
     */
    private fun checkLocationPermission(callback: (KNError?) -> Unit): Boolean {
        val context = application.baseContext

        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.invoke(
                errorWithCode(
                    "C302",
                    "GPS permission not GRANTED"
                )
            )
            return false
        }

        return true
    }

    /**
     * Reads the KNSDK instance rather than this one. The transId is filled only after init has
     * finished, and an empty string is used otherwise.
     */
    private fun sendLog(aResultCode: Int, aResultMsg: String?) {
        val sdk: KNBaseSDK = KNSDK
        val manager = sdk.sharedAnalytixLogManager()
        if (manager != null) {
            manager.addLog(
                ResultCodeMessage(
                    aResultCode,
                    aResultMsg ?: "",
                    sdk.sharedConnection()?.transId ?: ""
                )
            )
        }
    }


    /**
     * Implements the two-argument function type, so it can be passed wherever such a callback is
     * expected. Every call is posted to the main looper.
     */
    class MainThreadCallback(private val completion: ((KNError, KNTrip) -> Unit)) : ((KNError, KNTrip) -> Unit)  {

        fun postToMainThread(e: KNError, trip: KNTrip) {
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                completion.invoke(e, trip)
            }
        }

        override fun invoke(e: KNError, trip: KNTrip) {
            postToMainThread(e, trip)
        }
    }

    /**
     * A null callback makes every call do nothing. Otherwise mainThread chooses between posting to
     * the main looper and calling directly.
     */
    class MainThreadErrorCallback(private val callback: ((KNError, String, String, String, String) -> Unit)?, private val mainThread: Boolean): ((KNError, String, String, String, String) -> Unit) {

        fun postToMainThread(e: KNError, msg: String, tagMsg: String, extra1: String, extra2: String) {
            if (callback != null) {
                if (mainThread) {
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        callback.invoke(e, msg, tagMsg, extra1, extra2)
                    }
                } else {
                    callback.invoke(e, msg, tagMsg, extra1, extra2)
                }
            }
        }

        override fun invoke(e: KNError, msg: String, tagMsg: String, extra1: String, extra2: String) {
            postToMainThread(e, msg, tagMsg, extra1, extra2)
        }
    }

    /**
     * Configuration callback handler
     */
    private class ConfigLoadCallback(
        private val sdk: KNBaseSDK,
        private val completion: ((KNError?) -> Unit)?
    ) : (KNError?) -> Unit {
        /**
         * Runs once the configuration has loaded, successfully or not.
         */
        override fun invoke(error: KNError?) {
            onConfigLoaded(error)
        }

        private fun onConfigLoaded(e: KNError?) {
            // Configuration failed
            if (e != null) {
                // On failure configuration is dropped and the state reset, so a new
                // initializeWithAppKey starts from the beginning. C104 is logged and reported on
                // the main looper.
                sdk.configuration = null
                sdk.initSt = KNSDKInitState.KNSDKInitState_NotInitialized
                Handler(Looper.getMainLooper()).post {
                    notifyConfigFailed(sdk, completion)
                }
                return
            }

            // Configuration loaded. Continue initialization.
            val config = sdk.configuration ?: return
            // The five steps below start one after another without waiting for each other. Each
            // reports through innerCompletion, in whatever order they finish.
            val application = sdk.application

            // GPS 매니저 생성 및 위치 소스 초기화
            // 마지막 위치 정보 전달
            sdk.gpsManager =
                KNGPSManager(application, config.lastGpsData)
            
            // 위치 소스 업데이트 및 리스너 설정
            sdk.gpsManager?.initLocationSource { error ->
                // 초기화 시간 기록
                sdk.gpsInitTime = System.currentTimeMillis()
                // 초기화 실패
                if (error != null) {
                    // A failed GPS start clears the manager and reports C105 in place of the
                    // underlying error.
                    sdk.gpsManager = null              // GPS 매니저 제거
                    sdk.initSt = KNSDKInitState.KNSDKInitState_NotInitialized  // 초기화 상태 초기화
                }

                // 단계 완료 처리
                sdk.innerCompletion(
                    if (error != null) {
                        errorWithCode("C105", "SDK GPS initialize Failed")
                    } else {
                        null
                    }, KNSDKStepState.KNSDKInitStepState_GPSManager.value
                )
            }

            // 설정 정보 추출
            val mapUrl = config.mapUrl
            val mapVersion = config.version
            val ctlMapUrl = config.ctlMapUrl
            val ctlMapVersion = config.ctlMapVersion
            val poiIconUrl = config.poiIconUrl
            val poiIconVersion = config.poiIconVersion
            val parkingLotUrl = config.parkingLotUrl
            val parkingLotVersion = config.parkingLotVersion
            val useMapExpansion = config.ready
            val langType = config.languageType
            // Falls back to DbLibTypeProvider when there is no configuration or it has no DB
            // library type.
            val dbType = sdk.configuration?.dbLibType ?: DbLibTypeProvider.provide()
            
            // 지도 매니저 생성 및 데이터 로드
            sdk.mapManager =
                KNMapManager(
                    mapUrl,
                    mapVersion,
                    ctlMapUrl,
                    ctlMapVersion,
                    poiIconUrl,
                    poiIconVersion,
                    parkingLotUrl,
                    parkingLotVersion,
                    useMapExpansion,
                    langType,
                    dbType.value
                )

            sdk.mapManager?.let { mapManager ->
                val mapApplication = sdk.application
                // On success the previous style publisher's control managers are cleared before it
                // is replaced, so managers from an earlier init no longer receive language
                // updates.
                val loadMapData = { error: KNError? ->
                    // 초기화 시간 기록

                    sdk.mapManagerInitTime = System.currentTimeMillis()
                    // 초기화 실패
                    if (error != null) {
                        sdk.mapManager = null
                        sdk.initSt = KNSDKInitState.KNSDKInitState_NotInitialized
                    } else {
                        sdk.knStylePublisher?.controlManagers?.clear()
                        sdk.knStylePublisher = ControlManagerRegistry(config.languageType)
                        // A parking lot manager is created only when the configuration is ready
                        // and a POI manager exists.
                        if (sdk.configuration != null && sdk.configuration!!.ready && ManagerHolder.poiManager != null) {
                            sdk.parkingLotManager = KNParkingLotManager()
                        }
                    }

                    // 단계 완료 처리
                    sdk.innerCompletion(
                        error,
                        KNSDKStepState.KNSDKInitStepState_MapManager.value
                    )
                }
                // Map data loads on the realm DB cache dispatcher, and loadMapData reports the map
                // step when it finishes.
                val scope = CoroutineScope(CoroutineDispatchers.CacheDispatchers.realmDb)
                scope.launch {
                    mapManager.loadMapData(
                        mapApplication,
                        loadMapData
                    )
                }
            }
            // 네트워크 링크 매니저 생성 및 네트워크 데이터 로드
            val hiPassRates = config.networkUrl
            val greenIcUnitPrice = config.networkVersion
            val paidHiPassRates = config.indoorUrl
            val priceDiff = config.indoorVersion
            val routeDetailLink = config.networkLinkDbVersion
            
            // Built from the configuration's network URL and version, indoor URL and version, and
            // network link DB version, in that order.
            sdk.networkLinkManager = LocationMatcher(
                hiPassRates, greenIcUnitPrice,
                paidHiPassRates, priceDiff, routeDetailLink
            )

            sdk.networkLinkManager?.let { networkLinkManager ->
                val networkApplication = sdk.application
                val loadNetworkData = { error: KNError? ->
                    // 초기화 시간 기록
                    sdk.networkLinkInitTime = System.currentTimeMillis()

                    // 단계 완료 처리
                    sdk.innerCompletion(
                        null,
                        KNSDKStepState.KNSDKInitStepState_NetworkLinkManager.value
                    )
                }
                // The network-link data opens with a listener that records the finish time and
                // reports the network-link step.
                networkLinkManager.loader.open(networkApplication, NetworkLinkLoadListener(loadNetworkData))
            }
            
            // 역지오코딩 (Reverse Geocoding) 매니저 생성
            val oilCd = config.regeoUrl
            val hipassCd = config.regeoVersion
            val detailRoadNoLinkClass = config.reverseGeocodeDbVersion
            
            // The geocoder receives the reverse-geocode version, its DB version and its URL, in
            // that order.
            sdk.reverseGeocoder =
                GeocodeFetcher(hipassCd, detailRoadNoLinkClass, oilCd)

            sdk.reverseGeocoder?.let { reverseGeocoder ->
                val geocodeApplication = sdk.application
                val loadGeocoderData = { error: KNError? ->
                    sdk.reverseGeocodeInitTime = System.currentTimeMillis()
                    if (error != null) {
                        // A geocoder load error is reported as C107 in place of the original
                        // error.
                        sdk.innerCompletion(
                            errorWithCode("C107", "SDK Reverse Geocoder initialize Failed"),
                            KNSDKStepState.KNSDKInitStepState_ReverseGeoCode.value
                        )
                    } else {
                        sdk.innerCompletion(
                            null,
                            KNSDKStepState.KNSDKInitStepState_ReverseGeoCode.value
                        )
                    }
                }
                reverseGeocoder.client.open(geocodeApplication, ReverseGeocoderLoadListener(loadGeocoderData))
            }
            
            // 여행 매니저 및 가이던스 매니저 생성
            sdk.tripManager = TripUtils()
            // Trip and guidance holders are created before the connection step, so both exist by
            // the time init completes.
            sdk.guidanceManager = GuidanceHolder()
            
            // 인증 상태 업데이트 및 콜백 등록
            sdk.certification?.updateStatus(KNCertificationStatus.KNCertificationStatus_None) { error, download_url ->
                // 네트워크 연결 생성 및 시작
                val connection = KNConnection()
                // The connection is created, started and stored before this step reports.
                // setInitCompleteStep's connection check passes once this step has run.
                connection.startWithConnectionType(
                    KNConnectionType.KNConnectionType_None,
                    download_url,
                    null
                )
                // 연결 초기화 시간 기록
                sdk.connectionInitTime = System.currentTimeMillis()
                sdk.connection = connection
                
                // API 서비스 초기화 및 로그 매니저 생성
                sdk.apiService = NoOpStub()
                // The analytics manager is rebuilt only when client logging is enabled. Otherwise
                // it stays null, and sendLog and the init reports log nothing.
                sdk.analytixLogManager = null
                
                // Analytix 로그가 활성화된 경우 로그 매니저 생성
                if (config.clientLogEnabled) {
                    sdk.analytixLogManager = AnalytixLogManager()
                }
                
                // 인증 후 추가 초기화 작업 처리
                sdk.restoreUnfinishedTrip()
                
                // 단계 완료 처리
                sdk.innerCompletion(
                    null,
                    KNSDKStepState.KNSDKInitStepState_ConnectionCode.value
                )
            }
        }

        companion object {
            private fun notifyConfigFailed(
                sdk: KNBaseSDK,
                completion: ((KNError?) -> Unit)?
            ) {
                // Called from the main-looper post, so the C104 log and the completion both run on
                // the main thread.
                sdk.sendLog(0, "C104")
                val error = errorWithCode("C104", "SDK Configuration initialize Failed")
                completion?.invoke(error)
            }
        }
    }

    /**
     * Applies the current configuration again to each existing manager and reports every step once
     * more through innerCompletion. configuration must be non-null when it runs, since each
     * configureWith call reads it with !!.
     */
    private inner class ConfigReloadCallback(var sdk: KNBaseSDK, val callback: ((err: KNError?) -> Unit)?) : (Any?) -> Unit {
        override fun invoke(arg1: Any?) {
            // A missing manager counts as a successful step, so the missing step cannot hold up
            // completion.
            if (sdk.mapManager != null) {
                sdk.mapManager?.configureWith(sdk.configuration!!) { error: KNError? ->
                    sdk.innerCompletion(error, KNSDKStepState.KNSDKInitStepState_MapManager.value)
                }
            } else {
                sdk.innerCompletion(null, KNSDKStepState.KNSDKInitStepState_MapManager.value)
            }


            if (sdk.networkLinkManager != null) {
                sdk.networkLinkManager?.configureWith(sdk.configuration!!) { error: KNError? ->
                    sdk.innerCompletion(error, KNSDKStepState.KNSDKInitStepState_NetworkLinkManager.value)
                }
            } else {
                sdk.innerCompletion(null, KNSDKStepState.KNSDKInitStepState_NetworkLinkManager.value)
            }


            if (sdk.gpsManager != null) {
                sdk.gpsManager?.configureWith(sdk.configuration!!) { error: KNError? ->
                    sdk.innerCompletion(error, KNSDKStepState.KNSDKInitStepState_GPSManager.value)
                }
            } else {
                sdk.innerCompletion(null, KNSDKStepState.KNSDKInitStepState_GPSManager.value)
            }

            if (sdk.reverseGeocoder != null) {
                sdk.reverseGeocoder?.configureWith(sdk.configuration!!) { error: KNError?, any: Any? ->
                    sdk.innerCompletion(error, KNSDKStepState.KNSDKInitStepState_ReverseGeoCode.value)
                }
            } else {
                sdk.innerCompletion(null, KNSDKStepState.KNSDKInitStepState_ReverseGeoCode.value)
            }


            // The connection's certification check runs on the main looper. A missing connection
            // fails the step with C103.
            if (sdk.connection != null) {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    val oError = sdk.connection?.checkCertification()

                    sdk.innerCompletion(oError, KNSDKStepState.KNSDKInitStepState_ConnectionCode.value)
                }
            } else {
                sdk.innerCompletion(errorWithCode("C103", "SDK Certification Failed"), KNSDKStepState.KNSDKInitStepState_ConnectionCode.value)
            }

        }
    }

    /**
     * Starts the download in downloadJob and returns without waiting. The first list call saves
     * under mapSavePath; the second uses mapVersionPath and hands the pending files to
     * FileDownloadCallback.
     */
    private fun mapDownload(
        mapDbUrl: String,
        mapVersion: Int,
        dataLoader: DataLoader,
        mapVersionPath: String,
        mapSavePath: String,
        mapName: String,
        downloadListener: OnDownloadStateListener
    ) {


        val savedFiles = HashMap<String, DownloadInfo>()
        val pendingTasks = ArrayList<MergedCompressData>()

        // Created lazily on the network client dispatcher and stored in downloadJob before it is
        // started.
        downloadJob = CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).async(
            CoroutineDispatchers.NetworkDispatchers.nretClient,
            CoroutineStart.LAZY
        ) {
            // Fills savedFiles with entries already saved for this version, then removes the
            // version from the data loader.
            KNGetDownloadPoint(mapVersion, savedFiles, false)
            dataLoader.remove(mapVersion)

            // Only one key is checked, and HashMap iteration order is not defined, so any saved
            // entry may be the one compared.
            val firstKey = savedFiles.keys.firstOrNull()
            if (firstKey != null) {
                val storedVersion = RedirectUrlParser.parseIndexFromUrl(configuration!!, firstKey)
                // The stored point is cleared only when it is lower than the requested `mapVersion`.
                // For example, a resolved 3 with a requested 5 clears point 3, while a resolved 5
                // or 6 is left as is.
                if (storedVersion < mapVersion) {
                    KNClearDownloadPoint(storedVersion)
                }
            }

            // The first list call reports the files for this version. Files already saved are
            // filtered out before the second call.
            DownloadFacade.downloadFileList(
                mapVersion,
                mapDbUrl,
                mapSavePath
            ) { error: KNError?, taskList: ArrayList<MergedCompressData>? ->
                if (error == null) {
                    if (taskList != null) {
                        for (task in taskList) {
                            // 이미 저장된 파일은 다운로드 목록에서 제외
                            val file = URL(task.name).path
                            // Tasks whose path is already a key in `savedFiles` are skipped,
                            // so already saved files are not queued again.
                            if (savedFiles.containsKey(file) && savedFiles.isNotEmpty()) {
                                continue
                            }
                            pendingTasks.add(task)
                        }
                    }

                    // The second call carries the pending tasks and the saved-file map, so
                    // FileDownloadCallback can continue from what is already on disk.
                    DownloadFacade.downloadFileList(
                        mapVersion,
                        mapDbUrl,
                        mapVersionPath,
                        FileDownloadCallback(
                            mapVersion,
                            mapDbUrl,
                            mapName,
                            this@KNBaseSDK,
                            downloadListener,
                            savedFiles,
                            pendingTasks,
                            dataLoader
                        )
                    )
                } else {
                    // A listing error stops the map downloader and is passed to the listener's
                    // onError.
                    mapManager?.mapSettings?.onStop()
                    downloadListener.onError(error)
                }
            }
        }

        // Starts the lazy job. Nothing waits for it, and callers reach it only through
        // downloadJob.
        downloadJob?.start()
    }
}
