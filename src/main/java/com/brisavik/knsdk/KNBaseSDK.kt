package com.brisavik.knsdk

import android.os.Handler
import android.os.Looper

import com.brisavik.knsdk.common.certification.KNCertificationStatus
import com.brisavik.knsdk.common.gps.KNGPSManager
import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.common.knconnection.KNConnectionType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.config.DbLibTypeProvider
import com.brisavik.knsdk.analytix.AnalytixLogManager
import com.brisavik.knsdk.download.DownloadFacade
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.geocode.ErrorCallback
import com.brisavik.knsdk.geocode.ReverseGeocoderLoadListener
import com.brisavik.knsdk.gesture.ControlManagerRegistry
import com.brisavik.knsdk.guidancestate.GuidanceHolder
import com.brisavik.knsdk.mapdata.DownloadPointUtils
import com.brisavik.knsdk.mapdata2.MergedCompressData
import com.brisavik.knsdk.map.KNMapManager
import com.brisavik.knsdk.map.knmaploader.parking.idl.KNParkingLotManager
import com.brisavik.knsdk.matching.LocationMatcher
import com.brisavik.knsdk.matching.NetworkLinkLoadListener
import com.brisavik.knsdk.poi.PoiManagerHolder
import com.brisavik.knsdk.callback.NoOpStub
import com.brisavik.knsdk.tripcreate.TripUtils
import com.brisavik.knsdk.api.DataLoader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.net.URL

internal class KNBaseSDK {
    /**
     * Configuration callback handler
     */
    private class ConfigLoadCallback(
        private val sdk: KNBaseSDK,
        private val completion: ((KNError?) -> Unit)?
    ) : (KNError?) -> Unit {
        override fun invoke(error: KNError?) {
            onConfigLoaded(error)
        }

        private fun onConfigLoaded(e: KNError?) {
            // Configuration failed
            if (e != null) {
                sdk.configuration = null
                sdk.initState = KNSDKInitState.KNSDKInitState_NotInitialized
                // The failure callback is posted to the main looper, so `completion` runs on the
                // main thread. It runs after `configuration` and `initState` have already been
                // reset.
                Handler(Looper.getMainLooper()).post {
                    notifyConfigFailed(sdk, completion)
                }
                return
            }

            // Configuration loaded. Continue initialization.
            val config = sdk.configuration ?: return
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
                    // A failed GPS start drops the manager and resets the init state. The step is
                    // still reported below with C105, so step accounting continues.
                    sdk.gpsManager = null              // GPS 매니저 제거
                    sdk.initState = KNSDKInitState.KNSDKInitState_NotInitialized  // 초기화 상태 초기화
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
            val info = config.info
            val cn = config.cn
            val mapDocumentRoot = config.mapDocumentRoot
            val sDocumentRoot = config.sDocumentRoot
            val crossRoot = config.crossRoot
            val apdRoot = config.apdRoot
            val parkingRoot = config.parkingRoot
            val roadCameraRoot = config.roadCameraRoot
            val hipassRoot = config.ready
            val colorSet = config.languageType
            val dbType = sdk.configuration?.dbLibType ?: DbLibTypeProvider.currentType()
            
            // 지도 매니저 생성 및 데이터 로드
            sdk.mapManager =
                KNMapManager(
                    info,
                    cn,
                    mapDocumentRoot,
                    sDocumentRoot,
                    crossRoot,
                    apdRoot,
                    parkingRoot,
                    roadCameraRoot,
                    hipassRoot,
                    colorSet,
                    dbType.value
                )

            sdk.mapManager?.let { mapManager ->
                val mapApplication = sdk.application
                val loadMapData = { error: KNError? ->
                    // 초기화 시간 기록

                    sdk.mapManagerInitTime = System.currentTimeMillis()
                    // 초기화 실패
                    if (error != null) {
                        sdk.mapManager = null
                        sdk.initState = KNSDKInitState.KNSDKInitState_NotInitialized
                    } else {
                        // Clears the old registry's control managers before replacing it, so a
                        // re-init does not leave the previous registry's managers in place.
                        sdk.knStylePublisher?.controlManagers?.clear()
                        sdk.knStylePublisher = ControlManagerRegistry(config.languageType)
                        // A parking lot manager is created only when configuration is ready and a
                        // POI manager already exists. Otherwise `parkingLotManager` keeps its
                        // previous value.
                        if (sdk.configuration != null && sdk.configuration!!.ready && PoiManagerHolder.poiManager != null) {
                            sdk.parkingLotManager = KNParkingLotManager()
                        }
                    }

                    // 단계 완료 처리
                    sdk.innerCompletion(
                        error,
                        KNSDKStepState.KNSDKInitStepState_MapManager.value
                    )
                }
                // Map data loads on the cache dispatcher. The steps below start without waiting
                // for it.
                val scope = CoroutineScope(CoroutineDispatchers.CacheDispatchers.dispatcher())
                scope.launch {
                    mapManager.loadMapData(
                        mapApplication,
                        loadMapData
                    )
                }
            }
            // 네트워크 링크 매니저 생성 및 네트워크 데이터 로드
            val hiPassRates = config.hiPassRates
            val greenIcUnitPrice = config.greenIcUnitPrice
            val paidHiPassRates = config.paidHiPassRates
            val priceDiff = config.priceDiff
            val routeDetailLink = config.routeDetailLink
            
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
                networkLinkManager.loader.load(networkApplication, NetworkLinkLoadListener(loadNetworkData))
            }
            
            // 역지오코딩 (Reverse Geocoding) 매니저 생성
            val oilCd = config.oilCd
            val hipassCd = config.hipassCd
            val detailRoadNoLinkClass = config.detailRoadNoLinkClass
            
            sdk.reverseGeocoder =
                ErrorCallback(hipassCd, detailRoadNoLinkClass, oilCd)

            sdk.reverseGeocoder?.let { reverseGeocoder ->
                val geocodeApplication = sdk.application
                // Any loader error is replaced by C107 before it is reported, so the original
                // error is not forwarded.
                val loadGeocoderData = { error: KNError? ->
                    sdk.reverseGeocodeInitTime = System.currentTimeMillis()
                    if (error != null) {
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
                reverseGeocoder.loader.load(geocodeApplication, ReverseGeocoderLoadListener(loadGeocoderData))
            }
            
            // 여행 매니저 및 가이던스 매니저 생성
            sdk.tripManager = TripUtils()
            sdk.guidanceManager = GuidanceHolder()
            
            // 인증 상태 업데이트 및 콜백 등록
            sdk.certification?.updateStatus(KNCertificationStatus.KNCertificationStatus_None) { error, download_url ->
                // 네트워크 연결 생성 및 시작
                val connection = KNConnection()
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
                // Cleared first, so a manager from an earlier init is not kept when Analytix
                // logging is disabled.
                sdk.analytixLogManager = null
                
                // Analytix 로그가 활성화된 경우 로그 매니저 생성
                if (config.analytixLogEnabled) {
                    sdk.analytixLogManager = AnalytixLogManager()
                }
                
                // 인증 후 추가 초기화 작업 처리
                sdk.initAfterAuth()
                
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
                // The C104 log is sent before the caller's completion is invoked.
                sdk.sendLog(0, "C104")
                val error = errorWithCode("C104", "SDK Configuration initialize Failed")
                completion?.invoke(error)
            }
        }
    }

    /**
     * Kept so the running download can be awaited or cancelled through the Deferred.
     */
    internal var downloadJob: Deferred<Unit>? = null

    private fun mapDownload(
        apiKey: String,
        integer: Int,
        mapPath: DataLoader,
        mapVersionPath: String,
        mapSavePath: String,
        mapName: String,
        mapInterface: OnDownloadStateListener
    ) {


        val modifiedMapsMap = HashMap<String, MergedCompressData>()
        val activityAdDownloadDataList = ArrayList<DownloadInfo>()

        // Started lazily. The body runs only after `start()` below, by which time `downloadJob` is
        // already assigned.
        downloadJob = CoroutineScope(CoroutineDispatchers.NetworkDispatchers.dispatcher()).async(
            CoroutineDispatchers.NetworkDispatchers.dispatcher(),
            CoroutineStart.LAZY
        ) {
            KNGetDownloadPoint(integer, modifiedMapsMap, false)
            mapPath.prepare(integer)

            // HashMap iteration order is unspecified, so with several entries any one key may
            // decide the download point.
            val firstKey = modifiedMapsMap.keys.firstOrNull()
            if (firstKey != null) {
                // `configuration!!` throws if configuration was cleared before this job runs.
                val map = DownloadPointUtils.resolveDownloadPoint(configuration!!, firstKey)
                // The stored point is cleared only when it is lower than the requested `integer`.
                // For example, a resolved 3 with a requested 5 clears point 3, while a resolved 5
                // or 6 is left as is.
                if (map < integer) {
                    KNClearDownloadPoint(map)
                }
            }

            DownloadFacade.downloader.downloadFileList(
                integer,
                apiKey,
                mapSavePath
            ) { error: KNError?, activityAdDownloadTaskList: ArrayList<DownloadInfo>? ->
                if (error == null) {
                    if (activityAdDownloadTaskList != null) {
                        for (activityAdDownloadTask in activityAdDownloadTaskList) {
                            // 이미 저장된 파일은 다운로드 목록에서 제외
                            val file = URL(activityAdDownloadTask.name).path
                            // Tasks whose path is already a key in `modifiedMapsMap` are skipped,
                            // so already saved files are not queued again.
                            if (modifiedMapsMap.containsKey(file) && modifiedMapsMap.isNotEmpty()) {
                                continue
                            }
                            activityAdDownloadDataList.add(activityAdDownloadTask)
                        }
                    }

                    // The version list is requested only after the first list succeeds. Its
                    // callback receives the filtered task list.
                    DownloadFacade.downloader.downloadFileList(
                        integer,
                        apiKey,
                        mapVersionPath,
                        MapDownloadCallback(
                            integer,
                            apiKey,
                            mapName,
                            this@KNBaseSDK,
                            mapInterface,
                            modifiedMapsMap,
                            activityAdDownloadDataList,
                            mapPath
                        )
                    )
                } else {
                    // On failure the map manager's download listener is stopped before the caller
                    // is told. The version list is not requested.
                    mapManager?.downloadStateListener?.onStop()
                    mapInterface.onError(error)
                }
            }
        }

        downloadJob?.start()
    }
}
