/*
 * Keeps the per-trip statistics record for the location SDK in memory and mirrors each change into
 * a database row keyed by the trip id. startTrip resets the in-memory TripReportRequest and
 * inserts a fresh row. After that, checkKmStatus, updateWithOutLoc, updateIndoTimeToFirstCallback
 * and onAppForeground raise counters or set flags and write the changed column with updateTrans,
 * and each of them does nothing while the companion transId is empty. stopTrip clears transId and
 * returns the in-memory record, and getAbnormalEndTrip rebuilds records from the stored rows.
 * Companion state (config, ids, region flags, latest locations) is shared by every instance, and
 * the latest output location is also encrypted and saved to a file at a throttled rate.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import android.content.ContentValues
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSourceType
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.repository.database.DataBaseRepository
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import com.brisavik.location.library.datalayer.repository.remote.model.Config
import com.brisavik.location.library.datalayer.repository.remote.model.TripReportRequest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The gateway data source is used only to read cumulative upload and download sizes for the trip
 * record.
 */
class SharedRepository(
    private val gatewayDataSource: GatewayDataSource,
) : DataBaseRepository() {

    /**
     * Kept in the companion so every instance reads and writes the same values; an empty transId
     * is what switches off all the trip bookkeeping below.
     */
    companion object {
        const val ABNORMAL_TRANS_RETENTION_DAY = 3

        /**
         * Starts as a default Config until it is assigned. startTrip reads functionEnable.trans
         * and version from it once, so a later change does not alter the version stored for a
         * running trip.
         */
        internal var config: Config = Config()
        /**
         * When false, FIN_OUT_OF_SERVICES events are still written to the row but are not counted.
         */
        internal var isFinRegion = AtomicBoolean(false)
        internal var isIndoorRegion = AtomicBoolean(false)
        /**
         * The getter removes every "user_" occurrence, so a stored "user_42" is read as "42"; that
         * stripped form is what goes into the trip record and the row.
         */
        internal var userId = ""
            get() = field.replace("user_", "")
        internal var driveId = ""
        /**
         * Non-empty only between startTrip and stopTrip; the trip update methods check it and do
         * nothing when it is empty.
         */
        internal var transId = ""
        internal var routeId = ""

        /**
         * These slots start as KMLocation objects tagged "unknown". sharedOutLoc is replaced by
         * updateWithOutLoc and the raw slots by updateWithRawLoc.
         */
        internal var sharedOutLoc = AtomicReference(KMLocation("unknown"))
        internal var sharedRawGpsLoc = AtomicReference(KMLocation("unknown"))
        internal var sharedRawFlpLoc = AtomicReference(KMLocation("unknown"))
        internal var sharedLastGps = AtomicReference(KMLocation("unknown"))
        internal var sharedLastFlp = AtomicReference(KMLocation("unknown"))

        /**
         * Seeded with the current time, isValid false and fixed coordinates, so readers always get
         * a non-null location object that is marked invalid.
         */
        internal var sharedLastKmLoc = AtomicReference(KMLocation("unknown")).apply {
            get().time = System.currentTimeMillis()
            get().isValid = false
            get().latitude = 37.574187
            get().longitude = 126.976882
        }
    }

    /**
     * Time of the previous updateWithOutLoc call during a trip; 0 means there has been none yet,
     * and that suppresses the gap check.
     */
    private var lastForegroundUpdate = 0L
    /**
     * Set by onAppBackground; 0 means no background period is waiting to be added to
     * tripBackgroundTime.
     */
    private var backgroundTime = 0L

    /**
     * Starts at 0, so the first saveLastKmLoc call always passes the interval check.
     */
    private var lastSaveTime = 0L

    /**
     * Throttles writes of sharedOutLoc to the file. In background a save happens after more than
     * 60 s or when isForce is true; in foreground it happens only after more than 300 s, and
     * isForce is ignored. Example in foreground: last save at 1_000_000 ms and now 1_250_000 ms
     * gives 250_000 < 300_000, so nothing is written.
     */
    fun saveLastKmLoc(isForce: Boolean) {
        val now = System.currentTimeMillis()
        if (when(KMLocationManager.isBackground) {
                true -> (now - lastSaveTime) > 60 * 1000 || isForce
                false -> (now - lastSaveTime) > 300 * 1000
            })
        {
            // The location's toString form is encrypted with the manager's key and iv, all as
            // UTF-8 bytes. A null result skips the save and leaves lastSaveTime unchanged, so the
            // next call tries again.
            LocationSDK.encrypt(
                sharedOutLoc.get().toString().toByteArray(charset = Charsets.UTF_8),
                KMLocationManager.key.toByteArray(charset = Charsets.UTF_8),
                KMLocationManager.iv.toByteArray(charset = Charsets.UTF_8)
            )?.let {
                LocationSDK.saveKmLastLocToFile(it)
                // Advanced only after a successful encrypt, so the interval is measured from the
                // last file actually written.
                lastSaveTime = now
            }
        }
    }

    /**
     * One mutable record per instance. Fields are changed in place through get(), and the
     * reference is never swapped here, so the object returned by stopTrip is the same one the next
     * startTrip resets.
     */
    val tripStatus = AtomicReference(TripReportRequest())
    /**
     * Device and SDK fields are filled once. startTrip does not reset them, so they stay the same
     * for every trip of this instance.
     */
    init {
        with(tripStatus.get()) {
            sdkVersion = LocationSDK.sdkVersion
            osType = LocationSDK.osType
            osVersion = LocationSDK.osVersion
            appId = LocationSDK.deviceInfo.appId
            deviceModel = LocationSDK.model
            telecomCode = LocationSDK.deviceInfo.telecomCode
        }
    }

    /**
     * Maps each status event to one field of the current trip. Most counters go up by one,
     * abnormal flags become true and are stored as 1, and the new value is written to the trip's
     * row via updateTrans. Nothing happens without an active transId, and unlisted statuses are
     * ignored. Any exception is printed and swallowed, so a failed write never reaches the caller.
     */
    fun checkKmStatus(kmStatus: KMStatus) {
        if (transId != "") {
            try {
                when (kmStatus) {
                    KMStatus.RAW_GPS_COUNT -> {
                        tripStatus.get().countGps = tripStatus.get().countGps + 1
                        updateTrans(ContentValues().apply { put("countGps", tripStatus.get().countGps) }, transId)
                    }
                    KMStatus.RAW_FLP_COUNT -> {
                        tripStatus.get().countFlp = tripStatus.get().countFlp + 1
                        updateTrans(ContentValues().apply { put("countFlp", tripStatus.get().countFlp) }, transId)
                    }
                    KMStatus.INDOOR_CALLBACK_COUNT -> {
                        tripStatus.get().countIndoor = tripStatus.get().countIndoor + 1
                        updateTrans(ContentValues().apply { put("countIndoor", tripStatus.get().countIndoor) }, transId)
                    }
                    KMStatus.FIN_RESPONSE_COUNT -> {
                        tripStatus.get().countFin = tripStatus.get().countFin + 1
                        updateTrans(ContentValues().apply { put("countFin", tripStatus.get().countFin) }, transId)
                    }
                    KMStatus.GPS_BEFORE_CONFIG -> {
                        tripStatus.get().countGpsBeforeConfig = tripStatus.get().countGpsBeforeConfig + 1
                        updateTrans(ContentValues().apply { put("countGpsBeforeConfig", tripStatus.get().countGpsBeforeConfig) }, transId)
                    }
                    KMStatus.UNKNOWN_INIT -> {
                        tripStatus.get().countInitFailure = tripStatus.get().countInitFailure + 1
                        updateTrans(ContentValues().apply { put("countInitFailure", tripStatus.get().countInitFailure) }, transId)
                    }
                    KMStatus.SENSOR_INVALID -> {
                        // Flags only move from false to true during a trip; startTrip is the only
                        // place here that clears them.
                        tripStatus.get().abnoSensor = true
                        updateTrans(ContentValues().apply { put("abnoSensor", 1) }, transId)
                    }
                    KMStatus.ABNORMAL_GPS_VALUE -> {
                        tripStatus.get().abnoGpsValue = true
                        updateTrans(ContentValues().apply { put("abnoGpsValue", 1) }, transId)
                    }
                    KMStatus.ABNORMAL_GPS_TIME -> {
                        tripStatus.get().abnoGpsTime = true
                        updateTrans(ContentValues().apply { put("abnoGpsTime", 1) }, transId)
                    }
                    KMStatus.NETWORK_FAILURE -> {
                        // Unlike the other abno fields, this one is a count rather than a flag.
                        tripStatus.get().abnoNetworkFailure = tripStatus.get().abnoNetworkFailure + 1
                        updateTrans(ContentValues().apply { put("abnoNetworkFailure", tripStatus.get().abnoNetworkFailure) }, transId)
                    }
                    // authBtStatus holds the latest Bluetooth-related event: 0 for
                    // OK_BLE_PERMISSION, 1 for INDOOR_START_SERVICE_NOK and 2 for
                    // NO_BLE_PERMISSION. A later event overwrites an earlier one.
                    KMStatus.OK_BLE_PERMISSION -> {
                        tripStatus.get().authBtStatus = 0
                        updateTrans(ContentValues().apply { put("authBtStatus", 0) }, transId)
                    }
                    KMStatus.INDOOR_START_SERVICE_NOK -> {
                        tripStatus.get().authBtStatus = 1
                        updateTrans(ContentValues().apply { put("authBtStatus", 1) }, transId)
                    }
                    KMStatus.NO_BLE_PERMISSION -> {
                        tripStatus.get().authBtStatus = 2
                        updateTrans(ContentValues().apply { put("authBtStatus", 2) }, transId)
                    }
                    // startTrip sets authPosDetail to 0 when position permission was granted and
                    // to 2 when it was not. This event raises only 0 to 1, so a trip that started
                    // without permission keeps 2.
                    KMStatus.AUTH_POS_DETAIL -> {
                        if (tripStatus.get().authPosDetail == 0) {
                            tripStatus.get().authPosDetail = 1
                        }
                        updateTrans(ContentValues().apply { put("authPosDetail", tripStatus.get().authPosDetail) }, transId)
                    }
                    KMStatus.IN_OUT_CHANGE_CNT -> {
                        tripStatus.get().indoInoutTransitionCount = tripStatus.get().indoInoutTransitionCount + 1
                        updateTrans(ContentValues().apply { put("indoInoutTransitionCount", tripStatus.get().indoInoutTransitionCount) }, transId)
                    }
                    KMStatus.INDO_POS_MODE_CHANGE_COUNT -> {
                        tripStatus.get().indoPosModeChangeCount = tripStatus.get().indoPosModeChangeCount + 1
                        updateTrans(ContentValues().apply { put("indoPosModeChangeCount", tripStatus.get().indoPosModeChangeCount) }, transId)
                    }
                    KMStatus.INDOOR_DATA_INVALID_10SEC -> {
                        tripStatus.get().indoDataInvalid10Sec = tripStatus.get().indoDataInvalid10Sec + 1
                        updateTrans(ContentValues().apply { put("indoDataInvalid10Sec", tripStatus.get().indoDataInvalid10Sec) }, transId)
                    }
                    KMStatus.INDOOR_DELT_OVER_1SEC -> {
                        tripStatus.get().indoDeltOver1Sec = tripStatus.get().indoDeltOver1Sec + 1
                        // The count reaching exactly 1 marks the first such event of the trip. The
                        // abnormal code is therefore published once per trip, and later events are
                        // only counted.
                        if (tripStatus.get().indoDeltOver1Sec == 1) {
                            abnormalPublisher.onNext(AbnormalCode.DELT_OVER_1SEC)
                        }
                        updateTrans(ContentValues().apply { put("indoDeltOver1Sec", tripStatus.get().indoDeltOver1Sec) }, transId)
                    }
                    KMStatus.FIN_JUMP -> {
                        tripStatus.get().finJumpCount = tripStatus.get().finJumpCount + 1
                        updateTrans(ContentValues().apply { put("finJumpCount", tripStatus.get().finJumpCount) }, transId)
                    }
                    KMStatus.FIN_ROUTE_CHANGE -> {
                        tripStatus.get().finRouteChange = tripStatus.get().finRouteChange + 1
                        updateTrans(ContentValues().apply { put("finRouteChange", tripStatus.get().finRouteChange) }, transId)
                    }
                    KMStatus.FIN_OUT_OF_SERVICES -> {
                        // The stored value is written even when the event is not counted, so the
                        // row matches memory either way.
                        if (isFinRegion.get()) { tripStatus.get().finOutOfService = tripStatus.get().finOutOfService + 1 }
                        updateTrans(ContentValues().apply { put("finOutOfService", tripStatus.get().finOutOfService) }, transId)
                    }
                    KMStatus.FIN_REQ -> {
                        // FIN_REQ adds one and FIN_RES takes one away, so the value is the number
                        // of requests still without a response. For example, three requests and
                        // two responses leave 1.
                        tripStatus.get().finNoResCount = tripStatus.get().finNoResCount + 1
                        updateTrans(ContentValues().apply { put("finNoResCount", tripStatus.get().finNoResCount) }, transId)
                    }
                    KMStatus.FIN_RES -> {
                        tripStatus.get().finNoResCount = tripStatus.get().finNoResCount - 1
                        updateTrans(ContentValues().apply { put("finNoResCount", tripStatus.get().finNoResCount) }, transId)
                    }
                    KMStatus.FIN_ABNORMAL_RES -> {
                        tripStatus.get().finAbnormalRes = true
                        updateTrans(ContentValues().apply { put("finAbnormalRes", 1) }, transId)
                    }
                    KMStatus.GPS_RESTART_COUNT -> {
                        tripStatus.get().countGpsRestart = tripStatus.get().countGpsRestart + 1
                        updateTrans(ContentValues().apply { put("countGpsRestart", tripStatus.get().countGpsRestart) }, transId)
                    }
                    KMStatus.DATA_UPLOAD -> {
                        // Upload and download sizes are read from the gateway as running totals
                        // and kept only in memory; they reach the report through stopTrip, not
                        // through updateTrans.
                        tripStatus.get().tripUploadDataSize = gatewayDataSource.getUploadSize().toInt()
                    }
                    KMStatus.DATA_DOWNLOAD -> {
                        tripStatus.get().tripDownloadDataSize = gatewayDataSource.getDownloadSize().toInt()
                    }
                    // Logging errors are published without touching tripStatus or the row.
                    KMStatus.LOGGING_ERROR -> {
                        abnormalPublisher.onNext(AbnormalCode.LOGGING_ERROR)
                    }
                    KMStatus.B02_LOGGING_ERROR -> {
                        abnormalPublisher.onNext(AbnormalCode.B02_LOGGING_ERROR)
                    }
                    else              -> {}
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Rebuilds one TripReportRequest per stored row, in cursor order, turning 0/1 integer columns
     * back into Booleans. A null cursor yields an empty list. A missing column makes
     * getColumnIndexOrThrow throw, and that exception propagates to the caller.
     */
    fun getAbnormalEndTrip(): List<TripReportRequest> {
        val cursor = readTransFromDB()
        val transList = ArrayList<TripReportRequest>()
        cursor?.let { c ->
            while (c.moveToNext()) {
                transList.add(
                    TripReportRequest(
                        transId = c.getString(c.getColumnIndexOrThrow("transId")),
                        driveId = c.getString(c.getColumnIndexOrThrow("driveId")),
                        userId = c.getString(c.getColumnIndexOrThrow("userId")),
                        configVersion = c.getLong(c.getColumnIndexOrThrow("configVersion")),
                        startTime = c.getLong(c.getColumnIndexOrThrow("startTime")),
                        sdkVersion = c.getString(c.getColumnIndexOrThrow("sdkVersion")),
                        appId = c.getString(c.getColumnIndexOrThrow("appId")),
                        deviceModel = c.getString(c.getColumnIndexOrThrow("deviceModel")),
                        telecomCode = c.getInt(c.getColumnIndexOrThrow("telecomCode")),
                        osType = c.getString(c.getColumnIndexOrThrow("osType")),
                        osVersion = c.getString(c.getColumnIndexOrThrow("osVersion")),
                        tripStartTime = c.getLong(c.getColumnIndexOrThrow("tripStartTime")),
                        tripEndTime = c.getInt(c.getColumnIndexOrThrow("tripEndTime")).toLong(),
                        tripBackgroundTime = c.getLong(c.getColumnIndexOrThrow("tripBackgroundTime")),
                        tripUploadDataSize = c.getInt(c.getColumnIndexOrThrow("tripUploadDataSize")),
                        tripDownloadDataSize = c.getInt(c.getColumnIndexOrThrow("tripDownloadDataSize")),
                        authPos = c.getInt(c.getColumnIndexOrThrow("authPos")) == 1,
                        authPhysical = c.getInt(c.getColumnIndexOrThrow("authPhysical")) == 1,
                        authBtStatus = c.getInt(c.getColumnIndexOrThrow("authBtStatus")),
                        countLocValid = c.getInt(c.getColumnIndexOrThrow("countLocValid")),
                        countLocInvalid = c.getInt(c.getColumnIndexOrThrow("countLocInvalid")),
                        countFlp = c.getInt(c.getColumnIndexOrThrow("countFlp")),
                        countGps = c.getInt(c.getColumnIndexOrThrow("countGps")),
                        countIndoor = c.getInt(c.getColumnIndexOrThrow("countIndoor")),
                        countFin = c.getInt(c.getColumnIndexOrThrow("countFin")),
                        abnoGpsTime = c.getInt(c.getColumnIndexOrThrow("abnoGpsTime")) == 1,
                        abnoGpsValue = c.getInt(c.getColumnIndexOrThrow("abnoGpsValue")) == 1,
                        abnoForegroundUpdate = c.getInt(c.getColumnIndexOrThrow("abnoForegroundUpdate")) == 1,
                        abnoNetworkFailure = c.getInt(c.getColumnIndexOrThrow("abnoNetworkFailure")),
                        abnoSensor = c.getInt(c.getColumnIndexOrThrow("abnoSensor")) == 1,
                        indoTimeToFirstCallback = c.getLong(c.getColumnIndexOrThrow("indoTimeToFirstCallback")),
                        indoInoutTransitionCount = c.getInt(c.getColumnIndexOrThrow("indoInoutTransitionCount")),
                        indoDeltOver1Sec = c.getInt(c.getColumnIndexOrThrow("indoDeltOver1Sec")),
                        indoDataInvalid10Sec = c.getInt(c.getColumnIndexOrThrow("indoDataInvalid10Sec")),
                        indoPosModeChangeCount = c.getInt(c.getColumnIndexOrThrow("indoPosModeChangeCount")),
                        finJumpCount = c.getInt(c.getColumnIndexOrThrow("finJumpCount")),
                        finRouteChange = c.getInt(c.getColumnIndexOrThrow("finRouteChange")),
                        finOutOfService = c.getInt(c.getColumnIndexOrThrow("finOutOfService")),
                        finNoResCount = c.getInt(c.getColumnIndexOrThrow("finNoResCount")),
                        finAbnormalRes = c.getInt(c.getColumnIndexOrThrow("finAbnormalRes")) == 1,
                        countOverEstimatedTime = c.getInt(c.getColumnIndexOrThrow("countOverEstimatedTime")),
                        countGpsRestart = c.getInt(c.getColumnIndexOrThrow("countGpsRestart")),
                        countGpsBeforeConfig = c.getInt(c.getColumnIndexOrThrow("countGpsBeforeConfig")),
                        gpsTimeToFirstCallback = c.getLong(c.getColumnIndexOrThrow("gpsTimeToFirstCallback")),
                        authPosDetail = c.getInt(c.getColumnIndexOrThrow("authPosDetail")),
                        authPhysicalDetail = c.getInt(c.getColumnIndexOrThrow("authPhysicalDetail")),
                        countInitFailure = c.getInt(c.getColumnIndexOrThrow("countInitFailure")),
                    )
                )
            }
            // Closed only after every row has been read.
            c.close()
        }
        return transList
    }

    /**
     * Records when the app went to background and forces a file save of the last output location,
     * whether or not a trip is running.
     */
    fun onAppBackground() {
        backgroundTime = System.currentTimeMillis()
        saveLastKmLoc(true)
    }

    /**
     * Adds the time spent in background to the trip total, then resets backgroundTime to 0 so the
     * same period cannot be added twice. Example: background at 10_000 ms and foreground at 25_000
     * ms adds 15_000 ms.
     */
    fun onAppForeground() {
        if (transId != "") {
            try {
                if (backgroundTime != 0L) {
                    tripStatus.get().tripBackgroundTime = tripStatus.get().tripBackgroundTime + (System.currentTimeMillis() - backgroundTime)
                    // A negative total, which can happen if the system clock moved back, is stored
                    // as -1.
                    if (tripStatus.get().tripBackgroundTime < 0) tripStatus.get().tripBackgroundTime = -1
                    updateTrans(ContentValues().apply { put("tripBackgroundTime", tripStatus.get().tripBackgroundTime) }, transId)
                    backgroundTime = 0L
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Begins trip bookkeeping. The id is stored first, but the in-memory reset and the row insert
     * happen only when the trans function is enabled in config and both driveId and transId are
     * non-empty.
     */
    fun startTrip(systemTime: Long, transId: String) {
        // The parameter shadows the companion field, so the companion is named explicitly.
        SharedRepository.transId = transId
        if (
            config.functionEnable.trans &&
            driveId != "" &&
            transId != ""
        ) {
            // Counters and flags are zeroed in place. authBtStatus, gpsTimeToFirstCallback,
            // countGpsBeforeConfig and countInitFailure are not reset here, so whatever values
            // they currently hold are also what gets inserted below.
            with(tripStatus.get()) {
                tripStartTime = 0L
                startTime = 0L
                tripEndTime = 0L
                tripBackgroundTime = 0L
                tripUploadDataSize = 0
                tripDownloadDataSize = 0
                countLocValid = 0
                countLocInvalid = 0
                countIndoor = 0
                countFin = 0
                countGps = 0
                countFlp = 0
                abnoGpsValue = false
                abnoGpsTime = false
                abnoSensor = false
                abnoNetworkFailure = 0
                abnoForegroundUpdate = false
                indoInoutTransitionCount = 0
                indoTimeToFirstCallback = 0L
                indoDeltOver1Sec = 0
                indoPosModeChangeCount = 0
                indoDataInvalid10Sec = 0
                finJumpCount = 0
                finNoResCount = 0
                finRouteChange = 0
                finOutOfService = 0
                finAbnormalRes = false
                countOverEstimatedTime = 0
                countGpsRestart = 0
                this.transId = transId
                // Inside with, a plain driveId or userId would resolve to the record's own fields,
                // hence the SharedRepository qualifier; userId goes through the getter that strips
                // "user_".
                this.driveId = SharedRepository.driveId
                this.userId = SharedRepository.userId
                configVersion = config.version
                startTime = systemTime
                tripStartTime = systemTime
            }
            // Permission checks are read once, at trip start. Granted gives true with detail 0 and
            // denied gives false with detail 2; these detail values are what AUTH_POS_DETAIL later
            // compares against.
            with(KMLocationManager) {
                if (checkAuthPos) {
                    tripStatus.get().authPos = true
                    tripStatus.get().authPosDetail = 0
                } else {
                    tripStatus.get().authPos = false
                    tripStatus.get().authPosDetail = 2
                }
                if (checkAuthPhysical) {
                    tripStatus.get().authPhysical = true
                    tripStatus.get().authPhysicalDetail = 0
                } else {
                    tripStatus.get().authPhysical = false
                    tripStatus.get().authPhysicalDetail = 2
                }
            }
            // The row mirrors the reset record column by column, with Booleans stored as 1 or 0.
            // The column names must match the ones written by checkKmStatus and read back in
            // getAbnormalEndTrip.
            val values = ContentValues().apply {
                put("transId", transId)
                // Here driveId and userId resolve to the companion fields, since ContentValues has
                // no members with those names.
                put("driveId", driveId)
                put("userId", userId)
                put("configVersion", config.version)
                put("sdkVersion", LocationSDK.sdkVersion)
                put("osType", LocationSDK.osType)
                put("startTime", systemTime)
                put("osVersion", LocationSDK.osVersion)
                put("appId", LocationSDK.deviceInfo.appId)
                put("deviceModel", LocationSDK.model)
                put("telecomCode", LocationSDK.deviceInfo.telecomCode)
                put("tripStartTime", systemTime)
                put("tripEndTime", 0)
                put("tripBackgroundTime", 0)
                put("tripUploadDataSize", 0)
                put("tripDownloadDataSize", 0)
                put("countLocValid", 0)
                put("countLocInvalid", 0)
                put("countGps", 0)
                put("countFlp", 0)
                put("countIndoor", 0)
                put("countFin", 0)
                put("abnoGpsValue", 0)
                put("abnoGpsTime", 0)
                put("abnoSensor", 0)
                put("abnoNetworkFailure", 0)
                put("abnoForegroundUpdate", 0)
                put("indoInoutTransitionCount", 0)
                put("indoTimeToFirstCallback", 0)
                put("indoDeltOver1Sec", 0)
                put("indoPosModeChangeCount", 0)
                put("indoDataInvalid10Sec", 0)
                put("finJumpCount", 0)
                put("finNoResCount", 0)
                put("finRouteChange", 0)
                put("finOutOfService", 0)
                put("finAbnormalRes", 0)
                put("countOverEstimatedTime", 0)
                put("countGpsRestart", 0)
                put("authPos", if (tripStatus.get().authPos) 1 else 0)
                put("authPosDetail", tripStatus.get().authPosDetail)
                put("authPhysical", if (tripStatus.get().authPhysical) 1 else 0)
                put("authPhysicalDetail", tripStatus.get().authPhysicalDetail)
                put("authBtStatus", tripStatus.get().authBtStatus)
                put("gpsTimeToFirstCallback", tripStatus.get().gpsTimeToFirstCallback)
                put("countGpsBeforeConfig", tripStatus.get().countGpsBeforeConfig)
                put("countInitFailure", tripStatus.get().countInitFailure)
            }
            writeTransToDB(values)
        }
    }

    /**
     * Ends trip bookkeeping. Clearing transId first turns every later update into a no-op. Both
     * timers are cleared so that a pending background period or foreground gap does not carry into
     * the next trip. The end time and data sizes are set in memory only; the row is not updated
     * here.
     */
    fun stopTrip(systemTime: Long): TripReportRequest {
        transId = ""
        backgroundTime = 0L
        lastForegroundUpdate = 0L
        tripStatus.get().tripUploadDataSize = gatewayDataSource.getUploadSize().toInt()
        tripStatus.get().tripDownloadDataSize = gatewayDataSource.getDownloadSize().toInt()
        tripStatus.get().tripEndTime = systemTime
        // Returns the live record, not a copy, so a caller that keeps it past the next startTrip
        // will see it reset.
        return tripStatus.get()
    }

    /**
     * Records the trip's first-callback time by source: GPS goes to gpsTimeToFirstCallback and
     * INDOOR to indoTimeToFirstCallback, and other source types are ignored. Each call overwrites
     * the earlier value.
     */
    fun updateIndoTimeToFirstCallback(callbackTime: Long, dataSourceType: DataSourceType) {
        if (transId != "") {
            try {
                when (dataSourceType) {
                    DataSourceType.GPS -> {
                        tripStatus.get().gpsTimeToFirstCallback = callbackTime
                        updateTrans(ContentValues().apply { put("gpsTimeToFirstCallback", tripStatus.get().gpsTimeToFirstCallback) }, transId)
                    }
                    DataSourceType.INDOOR -> {
                        tripStatus.get().indoTimeToFirstCallback = callbackTime
                        updateTrans(ContentValues().apply { put("indoTimeToFirstCallback", tripStatus.get().indoTimeToFirstCallback) }, transId)
                    }
                    else -> {}
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Stores the new route, then counts a route change and, when in a fin region, an
     * out-of-service event. routeId is stored regardless, while both counts are skipped when no
     * trip is active.
     */
    fun updateRouteId(routeId: String) {
        SharedRepository.routeId = routeId
        checkKmStatus(KMStatus.FIN_ROUTE_CHANGE)
        checkKmStatus(KMStatus.FIN_OUT_OF_SERVICES)
    }

    /**
     * On every call, stores the location and offers it for a throttled file save; trip statistics
     * are updated only while a trip is active.
     */
    fun updateWithOutLoc(loc: KMLocation) {
        sharedOutLoc.set(loc)
        saveLastKmLoc(false)
        if (transId != "") {
            try {
                // Example for the gap check: previous call at 100_000 ms and this one at 170_000
                // ms gives 70_000 ≥ 60_000, so abnoForegroundUpdate is set. The first call of a
                // trip is exempt, and the flag stays true for the rest of the trip.
                val now = System.currentTimeMillis()
                // no foreground update for a minute or more since the previous one
                if (now - lastForegroundUpdate >= 60 * 1000 && lastForegroundUpdate != 0L) {
                    tripStatus.get().abnoForegroundUpdate = true
                    updateTrans(ContentValues().apply { put("abnoForegroundUpdate", 1) }, transId)
                }
                // Updated on every call during a trip, so the gap is always measured between
                // consecutive output locations.
                lastForegroundUpdate = System.currentTimeMillis()
                if (loc.isValid) {
                    tripStatus.get().countLocValid = tripStatus.get().countLocValid + 1
                    updateTrans(ContentValues().apply { put("countLocValid", tripStatus.get().countLocValid) }, transId)
                } else {
                    tripStatus.get().countLocInvalid = tripStatus.get().countLocInvalid + 1
                    updateTrans(ContentValues().apply { put("countLocInvalid", tripStatus.get().countLocInvalid) }, transId)
                }
                // Counted separately from validity, so an invalid location can also raise this
                // count.
                if (loc.estimatedTimeLag > 500L) {
                    tripStatus.get().countOverEstimatedTime = tripStatus.get().countOverEstimatedTime + 1
                    updateTrans(ContentValues().apply { put("countOverEstimatedTime", tripStatus.get().countOverEstimatedTime) }, transId)
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Routes raw fixes by provider string: "gps" and "fused" fill their own slots, and any other
     * provider, including a differently cased one, is dropped.
     */
    fun updateWithRawLoc(loc: KMLocation) {
        when (loc.provider) {
            "gps"   -> { sharedRawGpsLoc.set(loc) }
            "fused" -> { sharedRawFlpLoc.set(loc) }
        }
    }
}
