/*
 * Talks to a gateway server through gatewayDataSource.gatewayApi: it obtains a drive id, then a
 * config, and posts abnormal, fin pattern, indoor location and trip reports. Each call subscribes
 * on the io scheduler and handles its result on the computation scheduler. A network error
 * publishes NETWORK_FAILURE on kmStatusPublisher; for abnormal, indoor and trip reports it also
 * schedules up to two resends, 10 seconds apart. The drive id and config results are written into
 * SharedRepository, and config flags there gate most reports. An UNAUTHORIZED reply to some
 * reports sets gatewayApi to null, and later calls here are skipped by the safe-call chains while
 * it stays null.
 */
package com.brisavik.location.library.datalayer.repository.remote.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.remote.GatewayApi
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.Repository
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.location.model.IndoorLocationRequest
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalDetectReportRequest
import com.brisavik.location.library.datalayer.repository.remote.model.ConfigGetRequest
import com.brisavik.location.library.datalayer.repository.remote.model.DriveIdGenerateRequest
import com.brisavik.location.library.datalayer.repository.remote.model.FinEventPatternRequest
import com.brisavik.location.library.datalayer.repository.remote.model.Loc
import com.brisavik.location.library.datalayer.repository.remote.model.TripReportRequest
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Gateway 서버로 drive id, config 를 요청하고 각종 리포트를 전송
 */
internal class GatewayRepository(val gatewayDataSource: GatewayDataSource) : Repository() {
    /**
     * Set to true only after generateDriveId answers OK, and nothing here sets it back to false.
     * initDriveIdConfig reads it to decide whether to ask for a drive id again.
     */
    private var driveIdReady = false
    /**
     * Set to true only after a config response with code OK. initDriveIdConfig reads it to keep
     * retrying, and to report NO_CONFIG_10SEC on its last tick.
     */
    private var configReady = false

    /**
     * 0 means no sub-listener has been added yet. Otherwise it holds the time of the first
     * addSubListener call, which requestConfig uses to detect a late config.
     */
    private var subListenerStartMillis = 0L

    /**
     * [GatewayApi.generateDriveId] 을 호출하여 drive id 생성
     */
    fun requestDriveId() {
        SharedRepository.let {
            // transId and userId come from the shared state at call time, so they must be set
            // before this runs.
            val driveIdRequest =
                DriveIdGenerateRequest(
                    it.transId,
                    it.userId,
                    LocationSDK.deviceInfo
                )
            LocationSDK.sendLog("C01, request driveId=$driveIdRequest")
            gatewayDataSource.gatewayApi
                ?.generateDriveId(driveIdRequest)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe({
                    LocationSDK.sendLog("C02, response driveId ${it.code()} ${it.message()}")
                    // A non-OK reply is only logged. driveIdReady stays false, so the next
                    // initDriveIdConfig tick asks again.
                    if (it.code() == Http.OK) {
                        val driveId = it.body()!!.driveId
                        SharedRepository.driveId = driveId
                        driveIdReady = true
                        // Config is requested right away with the new id instead of waiting for
                        // the next 10-second tick.
                        requestConfig(driveId)
                    }
                }, {
                    // Only a status is published here. Any retry depends on the remaining
                    // initDriveIdConfig ticks.
                    kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                })
        }
    }

    fun addSubListener() {
        // Only the first call records a time, so later calls keep the earliest start.
        if (subListenerStartMillis == 0L) subListenerStartMillis = System.currentTimeMillis()
    }

    /**
     * 10초 간격으로 DriveId, Config 받는 시도를 3번 실시하고, 세 번째 시도 시점까지 config 를 못받은 경우 에러코드를 보냄
     */
    fun initDriveIdConfig() {
        // Emits 0, 1 and 2 at 0 s, 10 s and 20 s, then completes, so at most three rounds of
        // requests are made.
        Flowable.interval(0, 10000, TimeUnit.MILLISECONDS).take(3)
            .subscribe({
                // On the third tick (20 s after start), a missing config is reported before the
                // last attempt.
                if (it != null && it == 2L && !configReady) reportAbnormal(AbnormalCode.NO_CONFIG_10SEC, "no config for 10 sec")
                // requestDriveId is async, so in the same tick driveIdReady is still false and the
                // next line does not fire. On success, requestDriveId chains the config request
                // itself.
                if (!driveIdReady) requestDriveId()
                // Covers the case where the drive id arrived but the config request failed or got
                // a non-OK reply.
                if (driveIdReady && !configReady) requestConfig(SharedRepository.driveId)
            }, { })
    }

    /**
     * 비정상 종료로 표시한 뒤 Trip 정보를 전송
     */
    fun reportAbnoTrip(tripStatus: TripReportRequest) {
        // Changes the caller's request object in place before it is sent.
        tripStatus.tripAbnormalEnd = true
        reportTrip(tripStatus)
    }

    /**
     * 실패 json 타입 및 전송부
     */
    fun reportAbnormal(code: AbnormalCode, reason: String = "", loc: KMLocation? = null) {
        SharedRepository.let {
            // The whole report, including its retries, is skipped when the current config disables
            // abnormalDetect.
            if (SharedRepository.config.functionEnable.abnormalDetect) {
                val roomRequest = AbnormalDetectReportRequest(
                    it.transId,
                    it.userId,
                    it.driveId,
                    code.code,
                    System.currentTimeMillis(),
                    it.config.version,
                    LocationSDK.deviceInfo,
                    if (code == AbnormalCode.UNREGISTER_ERROR) "currentThread:" + Thread.currentThread().name else reason
                )
                if (loc != null) {
                    // accuracy and speed are truncated to Int, so 12.9 becomes 12.
                    roomRequest.location =
                        Loc(loc.time, loc.latitude, loc.longitude, loc.accuracy.toInt(), loc.speed.toInt())
                }
                if (loc == null) {
                    // With no location passed, the last value held in sharedOutLoc is used
                    // instead.
                    it.sharedOutLoc.get().let { outLoc ->
                        roomRequest.location =
                            Loc(
                                outLoc.time,
                                outLoc.latitude,
                                outLoc.longitude,
                                outLoc.accuracy.toInt(),
                                outLoc.speed.toInt()
                            )
                    }
                }

                // Counts the length in characters of the request's string form, not the bytes
                // actually sent.
                gatewayDataSource.addUploadSize(roomRequest.toString().length)
                gatewayDataSource.gatewayApi?.reportAbnormalDetect(roomRequest)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe({
                        gatewayDataSource.addDownloadSize(it.toString().length)
                        // Drops the API instance on UNAUTHORIZED. Other response codes are not
                        // acted on.
                        if (it.code() == Http.UNAUTHORIZED) {
                            gatewayDataSource.gatewayApi = null
                        }
                    }, {
                        kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                        LocationSDK.sendLog("E18, reportAbnormalDetect error $it")
                        // Passing 3 allows two more sends, each 10 s after the previous failure.
                        retryAbnormalReport(roomRequest, 3)
                    })
            }
        }
    }

    /**
     * 이벤트 에러에 대한 코드 체크부
     */
    fun reportAbnormal(code: Int, reason: String = "") {
        // Only these two numeric codes are mapped to an AbnormalCode. Any other code is silently
        // ignored.
        when (code) {
            23002001 -> {
                reportAbnormal(AbnormalCode.CAR_OWNER, reason)
            }
            23001001 -> {
                reportAbnormal(AbnormalCode.KNSDK, reason)
            }
        }
    }

    /**
     * Fin 패턴을 전송
     * @param inOut Fin 타입
     */
    fun reportFinEventPattern(inOut: Int, reason: Int = 0, routeId: String) {
        // Unlike the other reports, this one has no functionEnable check and no retry on failure.
        val request = FinEventPatternRequest(
            SharedRepository.transId,
            SharedRepository.driveId,
            SharedRepository.userId,
            SharedRepository.config.version,
            sdkVersion = LocationSDK.sdkVersion,
            osType = LocationSDK.osType,
            osVersion = LocationSDK.osVersion,
            appId = LocationSDK.deviceInfo.appId,
            deviceModel = LocationSDK.model,
            telecomCode = LocationSDK.deviceInfo.telecomCode,
            patternId = routeId,
            inOutFlag = inOut,
            inOutReason = reason
        )

        gatewayDataSource.addUploadSize(request.toString().length)
        gatewayDataSource.gatewayApi?.reportFinEventPattern(request)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                gatewayDataSource.addDownloadSize(it.toString().length)
            }, {
                kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                LocationSDK.sendLog("E19, reportFinEventPattern error $it")
            })
    }

    fun reportIndoorLoc(loc: KMLocation) {
        // Sends only when indoorLocation is enabled in config and the shared flag says the device
        // is in an indoor region.
        if (SharedRepository.config.functionEnable.indoorLocation && SharedRepository.isIndoorRegion.get()){
            val request = IndoorLocationRequest(
                SharedRepository.transId,
                SharedRepository.driveId,
                SharedRepository.userId,
                SharedRepository.config.version,
                sdkVersion = LocationSDK.sdkVersion,
                osType = LocationSDK.osType,
                osVersion = LocationSDK.osVersion,
                appId = LocationSDK.deviceInfo.appId,
                deviceModel = LocationSDK.model,
                telecomCode = LocationSDK.deviceInfo.telecomCode,
                timestamp = loc.measurementUpdateSystemTime,
                latitude = loc.latitude,
                longitude = loc.longitude,
                altitude = loc.altitude,
                velocity = loc.speed.toDouble(),
                hAccuracy = loc.accuracy.toDouble(),
                vAccuracy = loc.verticalAccuracyMeters.toDouble(),
                azimuth = loc.bearing.toDouble(),
                validity = loc.isValid,
                estimatedTimeLag = loc.estimatedTimeLag,
                provider = ""
            )
            // provider stays an empty string unless the location carries one.
            loc.provider?.let {
                request.provider = it
            }
            // The first character marks background ("1") or foreground ("0"). With indoor info,
            // the trailing "2" becomes "1" if indoor or "0" if not. So background plus indoor
            // gives "11", and foreground plus outdoor gives "00". Without indoor info the value
            // stays "12" or "02".
            var bg = if (KMLocationManager.isBackground) "12" else "02"
            loc.indoorLocInfo?.let {
                request.inRegion = it.parkingLotId.toString()
                request.inFloor = it.floorDisplayName
                request.inSourceCode = it.sourceCode
                request.inOutStatus = it.inOutStatus.status
                request.inZone = it.parkingZone
                request.indoorValidity = it.indoorValidity
                request.indoorValidityFlag = it.indoorValidityFlag
                bg = if (it.isIndoor) bg.replace("2","1") else bg.replace("2","0")
            }
            request.isBackground = bg

            gatewayDataSource.addUploadSize(request.toString().length)
            gatewayDataSource.gatewayApi?.reportIndoorLocation(request)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe({
                    gatewayDataSource.addDownloadSize(it.toString().length)
                    if(it.code() == Http.UNAUTHORIZED) {
                        gatewayDataSource.gatewayApi = null
                    }
                },{
                    kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                    LocationSDK.sendLog("E21, reportIndoorLocation error $it")
                    retryIndoorLocation(request, 3)
                })
        }
    }

    /**
     * Trip 정보를 전송
     */
    fun reportTrip(request: TripReportRequest) {
        if (SharedRepository.config.functionEnable.trans) {
            // The up/download counters are reset before the trip is sent rather than added to. The
            // retry path below does add to them.
            gatewayDataSource.clearUpDownloadSize()
            gatewayDataSource.gatewayApi?.reportTrans(request)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe({
                    when (it.code()) {
                        // An OK reply needs no action here. Only UNAUTHORIZED changes state.
                        Http.OK -> {
                        }
                        Http.UNAUTHORIZED -> {
                            gatewayDataSource.gatewayApi = null
                        }
                    }
                }, {
                    kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                    LocationSDK.sendLog("E20, reportTrans error $it")
                    // Passing 3 allows two more sends, each 10 s after the previous failure.
                    retryTripReport(request, 3)
                })
        }
    }

    /**
     * [GatewayApi.config] 를 통해서 config 조회
     */
    fun requestConfig(driveId: String) {
        val request =
            ConfigGetRequest("", SharedRepository.userId, driveId, LocationSDK.deviceInfo)
        LocationSDK.sendLog("C03, request config $request")
        gatewayDataSource.gatewayApi
            ?.config(request)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                LocationSDK.sendLog("C04, response config ${it.code()} ${it.body()}")
                if (it.code() == Http.OK) {
                    // Replaces the shared config, whose functionEnable flags gate the abnormal,
                    // indoor and trip reports.
                    SharedRepository.config = it.body()!!.config
                    kmStatusPublisher.onNext(KMStatus.CONFIG_SUCCESS)
                    // Reports lateness when the first sub-listener was added at least 10 000 ms
                    // earlier. For example, added at t and success at t+12 s gives a report. The
                    // report is checked against the config just stored.
                    if ((System.currentTimeMillis() - subListenerStartMillis) >= 10000 && subListenerStartMillis != 0L) reportAbnormal(AbnormalCode.NO_CONFIG_10SEC, "no config for 10 sec")
                    configReady = true
                } else {
                    // configReady stays false, so a later initDriveIdConfig tick may request the
                    // config again.
                    kmStatusPublisher.onNext(KMStatus.CONFIG_FAIL)
                }
            }, {
                kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
            })
    }

    // 10초 후 재전송, retriesLeft 가 1 이면 중단
    internal fun retryIndoorLocation(request: IndoorLocationRequest, retriesLeft: Int) {
        // Stops once retriesLeft reaches 1. Called with 3, this gives at most two resends.
        // interval with take(1) acts as a single 10-second delay.
        if(retriesLeft == 1) return
        Flowable.interval(10000, 10000, TimeUnit.MILLISECONDS)
            .take(1)
            .subscribe {
                gatewayDataSource.addUploadSize(request.toString().length)
                gatewayDataSource.gatewayApi?.reportIndoorLocation(request)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe({
                        // Unlike the first send, a retry's reply is not checked for UNAUTHORIZED.
                        gatewayDataSource.addDownloadSize(it.toString().length)
                    },{
                        kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                        // Each failure schedules the next attempt with one fewer retry left.
                        retryIndoorLocation(request, retriesLeft - 1)
                    })
            }
    }

    // 10초 후 재전송, retriesLeft 가 1 이면 중단
    internal fun retryAbnormalReport(request: AbnormalDetectReportRequest, retriesLeft: Int) {
        // Same countdown as retryIndoorLocation: starting from 3, at most two resends, each 10 s
        // after the previous failure.
        if(retriesLeft == 1) return
        Flowable.interval(10000, 10000, TimeUnit.MILLISECONDS)
            .take(1)
            .subscribe {
                gatewayDataSource.addUploadSize(request.toString().length)
                gatewayDataSource.gatewayApi?.reportAbnormalDetect(request)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe({
                        gatewayDataSource.addDownloadSize(it.toString().length)
                    },{
                        kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                        retryAbnormalReport(request, retriesLeft - 1)
                    })
            }
    }

    // 10초 후 재전송, retriesLeft 가 1 이면 중단
    internal fun retryTripReport(request: TripReportRequest, retriesLeft: Int) {
        // Same countdown: starting from 3, at most two resends. The trip request object is resent
        // as it stands.
        if(retriesLeft == 1) return
        Flowable.interval(10000, 10000, TimeUnit.MILLISECONDS)
            .take(1)
            .subscribe {
                // Adds to the upload counter even though reportTrip cleared the counters before
                // the first send.
                gatewayDataSource.addUploadSize(request.toString().length)
                gatewayDataSource.gatewayApi?.reportTrans(request)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe({
                        gatewayDataSource.addDownloadSize(it.toString().length)
                    },{
                        kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                        retryTripReport(request, retriesLeft - 1)
                    })
            }
    }

}
