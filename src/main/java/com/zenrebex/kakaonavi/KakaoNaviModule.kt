/*
 * Exposes the navigation SDK to the JavaScript side as a module named KakaoNavi. initialize
 * installs and initializes the SDK and sets the ready flag, and startTrip checks that flag before
 * it does anything else. startTrip converts WGS84 lat/lng arguments to integer KATEC points and
 * registers a request id with TripHolder. It then asks the SDK for a trip and starts guidance on
 * the main thread only after TripHolder commits the trip for that id. stopTrip stops guidance and
 * then calls stopAndClearKnsdkProcess.
 */
package com.zenrebex.kakaonavi

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.WGS84ToKATEC
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.objects.KNPOIDestinationType
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData

/**
 * KNSDK 라이프사이클 모듈.
 *  - initialize(appKey, userKey): KNSDK 설치 + 초기화
 *  - startTrip(args): from/to 좌표를 Katec으로 변환 → makeTripWithStart
 *  - stopTrip()
 *  - isReady(): 초기화 상태
 *  - setKnsdkMuted(muted)
 */
class KakaoNaviModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("KakaoNavi")

    Events("onModuleEndRequested")

    AsyncFunction("initialize") { appKey: String, userKey: String, promise: Promise ->
      try {
        val ctx = appContext.reactContext
        if (ctx == null) {
          // Without a React context there is no application context for install, so the call
          // rejects before any SDK work.
          promise.reject("EReactContext", "ReactContext null", null)
          return@AsyncFunction
        }
        // 모듈 쪽 fallback emitter 등록 — onModuleEndRequested 를 모듈 이벤트로 전달.
        NaviBridge.onEndRequestedFallback = {
          this@KakaoNaviModule.sendEvent(
            "onModuleEndRequested",
            emptyMap<String, Any?>()
          )
        }
        val app = ctx.applicationContext as Application
        // For an app files directory X, the SDK is installed under X/knsdk.
        val installPath = "${app.filesDir.absolutePath}/knsdk"
        Log.i(TAG, "KNSDK.install path=$installPath")
        KNSDK.install(app, installPath)

        // A missing versionName or any lookup failure falls back to "0.0.0", so initialization
        // always receives a version string.
        val versionName = try {
          val info = app.packageManager.getPackageInfo(app.packageName, 0)
          info.versionName ?: "0.0.0"
        } catch (_: Throwable) { "0.0.0" }

        // 다섯 번째 인자는 기본값 사용.
        KNSDK.initializeWithAppKey(
          appKey,
          versionName,
          userKey,
          null,
        ) { error ->
          if (error == null) {
            // ready becomes true only inside the success callback, and a failed initialization
            // leaves the flag unchanged.
            ready = true
            promise.resolve(mapOf("success" to true))
          } else {
            promise.reject("EKnsdkInitFailed", "error=$error", null)
          }
        }
      } catch (e: Throwable) {
        // This catches only synchronous throws from install or the init call; errors passed to the
        // callback reject separately as EKnsdkInitFailed.
        Log.e(TAG, "KNSDK init 예외", e)
        promise.reject("EKnsdkInit", e.message ?: "init exception", e)
      }
    }

    AsyncFunction("isReady") {
      // This reports the flag as it stands, so it is false until an initialize callback has
      // succeeded.
      ready
    }

    AsyncFunction("startTrip") { args: Map<String, Any?>, promise: Promise ->
      try {
        if (!ready) {
          promise.reject("ENotReady", "KNSDK 미초기화 — initialize 먼저", null)
          return@AsyncFunction
        }
        val toArg = args["to"] as? Map<*, *>
        if (toArg == null) {
          promise.reject("EInvalidArgs", "to 필수", null)
          return@AsyncFunction
        }
        // Any Number type is accepted for lat and lng, and a missing name becomes an empty string.
        val toLat = (toArg["lat"] as? Number)?.toDouble()
        val toLng = (toArg["lng"] as? Number)?.toDouble()
        if (toLat == null || toLng == null) {
          promise.reject("EInvalidArgs", "to.lat/lng 필수", null)
          return@AsyncFunction
        }
        val toName = (toArg["name"] as? String) ?: ""

        // from은 RN 쪽에서 현재 GPS 좌표를 받아서 넘김.
        val fromArg = args["from"] as? Map<*, *>
        if (fromArg == null) {
          promise.reject("EInvalidArgs", "from 필수 (현재 GPS 위치를 RN 측에서 채워서 전달)", null)
          return@AsyncFunction
        }
        val fromLat = (fromArg["lat"] as? Number)?.toDouble()
        val fromLng = (fromArg["lng"] as? Number)?.toDouble()
        if (fromLat == null || fromLng == null) {
          promise.reject("EInvalidArgs", "from.lat/lng 필수", null)
          return@AsyncFunction
        }
        val fromName = (fromArg["name"] as? String) ?: ""

        // Without a caller id, one is generated from System.nanoTime(), for example
        // "native-123456789".
        val requestId = (args["requestId"] as? String) ?: "native-${System.nanoTime()}"

        // The id is registered before the trip request, and the callback's commitIfCurrent and
        // clearIfCurrentRequest calls use this same id.
        TripHolder.beginRequest(requestId)

        // The converter takes longitude first. Coordinates are truncated by toInt, so x = 312345.9
        // becomes 312345.
        val fromKatec = WGS84ToKATEC(fromLng, fromLat)
        val toKatec = WGS84ToKATEC(toLng, toLat)
        Log.i(
          TAG,
          "KATEC from=(${fromKatec.x.toInt()},${fromKatec.y.toInt()}) " +
            "to=(${toKatec.x.toInt()},${toKatec.y.toInt()})",
        )
        val start = KNPOI(fromName, fromKatec.x.toInt(), fromKatec.y.toInt())
        val dest = KNPOI(toName, toKatec.x.toInt(), toKatec.y.toInt())

        // 경유지 — RN에서 [{lat, lng, name}] 배열로 받아 KATEC 변환.
        // 빈 배열은 null 로 취급하고, 경유지는 PickUp 으로 마킹.
        val viaPointsArg = (args["viaPoints"] as? List<*>)?.takeIf { it.isNotEmpty() }
        // Entries without numeric lat or lng are dropped, so the list can end up empty rather than
        // null. A non-map entry throws and is rejected as EStartTrip by the outer catch.
        val viaPoints: MutableList<KNPOI>? = viaPointsArg?.mapNotNull { raw ->
          val map = raw as Map<*, *>
          val vLat = (map["lat"] as? Number)?.toDouble() ?: return@mapNotNull null
          val vLng = (map["lng"] as? Number)?.toDouble() ?: return@mapNotNull null
          val katec = WGS84ToKATEC(vLng, vLat)
          val vName = (map["name"] as? String) ?: ""
          KNPOI(vName, katec.x.toInt(), katec.y.toInt()).also {
            it.destinationType = KNPOIDestinationType.KNPOIDestinationType_PickUp
          }
        }?.toMutableList()
        Log.i(TAG, "viaPoints count=${viaPoints?.size ?: 0}")

        KNSDK.makeTripWithStart(
          start,
          dest,
          viaPoints,
          null,
        ) { error, trip ->
          // The SDK answers with an error or none; none stands for the API's 200.
          val code: Any = error?.code ?: 200
          // All three checks must pass. If commitIfCurrent returns false, the else branch rejects
          // with "code=200" even though the trip was built.
          if (code == 200 && trip != null && TripHolder.commitIfCurrent(requestId, trip) {}) {
            val guide = KNSDK.sharedGuidance()
            if (guide == null) {
              promise.reject("EGuidanceNull", "guidance null", null)
              return@makeTripWithStart
            }
            val viaCount = viaPoints?.size ?: 0
            // The promise resolves before guidance actually starts, because the start is posted to
            // the main looper.
            promise.resolve(
              mapOf(
                "started" to true,
                "apiCode" to code,
                "destLat" to toLat,
                "destLng" to toLng,
                "destName" to toName,
                "viaPointCount" to viaCount,
              ),
            )
            // 안내 시작은 메인 스레드에서.
            Handler(Looper.getMainLooper()).post {
              // The delegate is assigned before guidance is enabled and started, using the
              // recommended priority and NaviBridge.avoidBits.
              guide.guideStateDelegate = GuideStateDelegator
              guide.guideEnabled = true
              guide.startWithTrip(trip, KNRoutePriority.KNRoutePriority_Recommand, NaviBridge.avoidBits)
            }
          } else {
            // On failure, the request is cleared only if this id is still the current one.
            TripHolder.clearIfCurrentRequest(requestId)
            promise.reject("EMakeTripFailed", "code=$code", null)
          }
        }
      } catch (e: Throwable) {
        Log.e(TAG, "startTrip 예외", e)
        promise.reject("EStartTrip", e.message ?: "startTrip exception", e)
      }
    }

    // The argument is ignored, and errors are only logged, so the call never rejects.
    AsyncFunction("stopTrip") { _: String? ->
      try {
        KNSDK.sharedGuidance()?.stop()
        stopAndClearKnsdkProcess()
      } catch (e: Throwable) {
        Log.w(TAG, "stopTrip 예외", e)
      }
    }

    // KNSDK 음소거 토글
    Function("setKnsdkMuted") { muted: Boolean ->
      applyKnsdkMuted(muted)
    }

    View(KakaoNaviView::class) {
      Events(
        "onTurn",
        "onArrival",
        "onEndRequested",
        "onNaviActivityDestroyed",
        "onLocationUpdate",
      )
    }
  }

  /**
   * The flag is per module instance, starts false, and stopTrip never resets it.
   */
  private var ready = false

  companion object {
    private const val TAG = "KakaoNaviModule"
  }
}
