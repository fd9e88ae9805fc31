/*
 * Stores a trip's diagnostic data as database rows: console lines, location fixes, LTE cells, GNSS
 * satellites and motion sensor samples. It also sends a FlatBuffers metadata record when a trip
 * starts. startLogging must run first: it sets the reqId stamped on every row, resets the sensor
 * buffers and turns on loggingEnabled, which every save method checks, and stopLogging turns it
 * off. Each save method also needs the sandbox flag of KMLocationManager and a non-empty
 * SharedRepository.transId, and writes only the kinds named in the upload policy's files list.
 * Console lines logged before a trip are held in memory and written ahead of the first line logged
 * once it starts, while sensor samples are batched per type into rows of 20.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import android.content.ContentValues
import android.hardware.Sensor
import android.os.Build
import com.google.flatbuffers.FlatBufferBuilder
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.local.model.GnssInfo
import com.brisavik.location.library.datalayer.datasource.local.model.LteInfo
import com.brisavik.location.library.datalayer.datasource.local.model.SensorData
import com.brisavik.location.library.datalayer.repository.database.DataBaseRepository
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance carries the current trip's state between startLogging, the save methods and
 * stopLogging.
 */
class LogRepository : DataBaseRepository() {

    /**
     * Set true by startLogging and false by stopLogging; while false, the save methods write
     * nothing and saveLog only prints or buffers.
     */
    private val loggingEnabled = AtomicBoolean(false)
    /**
     * Text of the startTime given to startLogging, so 12345 becomes "12345"; it is empty until the
     * first start and stopLogging does not clear it.
     */
    private var reqId: String = ""
    /**
     * Built anew on each read from reqId and the live SharedRepository.transId, so it follows
     * later changes to either.
     */
    val currentIdInfo: IdInfo get() = IdInfo(reqId, SharedRepository.transId)

    /**
     * Pre-start console lines, each followed by a newline.
     */
    private val consoleBuffer = StringBuilder()

    /**
     * Per-type sensor records, each ending in "/", written together as one row once 20 are held.
     */
    private val accelBuffer = StringBuilder()
    private val gyroBuffer = StringBuilder()
    private val pressureBuffer = StringBuilder()

    /**
     * Number of records in the matching buffer, from 0 to 20.
     */
    private var accelCount = 0
    private var gyroCount = 0
    private var pressureCount = 0

    /**
     * Always passes the line to console output first; only in sandbox mode does it then buffer the
     * line, drop it, or write it as a console row.
     */
    fun saveLog(contents: String) {
        // 로그 콘솔출력제어
        LocationSDK.logging(contents, KMLocationManager.consolePrint)

        if (!KMLocationManager.useSandbox) return

        // Console logs are buffered until logging has started
        if (!loggingEnabled.get()) {
            // Lines logged before startLogging are held here with a trailing newline. They are
            // written as one row with the first line logged after logging starts. Nothing is held
            // during a trip, nor after a logged trip.
            if (reqId == "" && SharedRepository.transId == "") {
                consoleBuffer.append(contents + "\n")
            }
            return
        }

        // With logging on, a line is stored only if the policy lists "console" and transId is set;
        // otherwise it is only printed, and any held pre-start lines stay in the buffer until
        // stopLogging or a disabled startLogging clears them.
        var files = SharedRepository.config.functionEnable.logUploadPolicy.files
        if (files != null && files!!.contains("console") && SharedRepository.transId != "") {
            if (consoleBuffer.isNotEmpty()) {
                // Removes the newline after the last held line, so a buffer of "a\nb\n" is stored
                // as "a\nb".
                consoleBuffer.deleteCharAt(consoleBuffer.length - 1)
                // The held lines get a row of their own, written before the current line's row so
                // their order is kept; toString copies the text before the buffer is cleared.
                ContentValues().apply {
                    put("reqId", reqId)
                    put("transId", SharedRepository.transId)
                    put("logContent", consoleBuffer.toString())
                    consoleBuffer.clear()
                }.also {
                    writeLogToDB(it)
                }
            }
            ContentValues().apply {
                put("reqId", reqId)
                put("transId", SharedRepository.transId)
                put("logContent", contents)
            }.also {
                writeLogToDB(it)
            }
        }
    }

    /**
     * Write Location Data.
     * @param loc Location Data.
     * @param tag Location Tag.
     */
    fun saveKMLoc(loc: KMLocation, tag: String = ALGORITHM_FILE_TAG){
        if (!loggingEnabled.get()) return
        if (!KMLocationManager.useSandbox) return
        if(SharedRepository.transId  == "") return

        // Columns shared by every tag; speed and speedAccuracy are multiplied by 3.6, the m/s to
        // km/h factor, so 10 is stored as 36.0.
        ContentValues().apply {
            put("tag", tag)
            put("reqId", reqId)
            put("transId", SharedRepository.transId)
            put("msTime", loc.measurementUpdateSystemTime)
            put("gpsTime", loc.time)
            // Taken from System.nanoTime when the row is built, not from the fix.
            put("nsTimestamp", System.nanoTime())
            put("latitude", loc.latitude)
            put("longitude", loc.longitude)
            put("accuracy", loc.accuracy)
            put("provider", loc.provider)
            put("speed", loc.speed * 3.6)
            put("altitude", loc.altitude)
            put("bearing", loc.bearing)
            put("speedAccuracy", loc.speedAccuracyMetersPerSecond * 3.6)
            put("verticalAccuracy", loc.verticalAccuracyMeters)
            put("bearingAccuracy", loc.bearingAccuracyDegrees)
            // Anything other than exactly true stores 0.
            put("isCarConnected", if (KMLocationManager.isCarConnected == true) 1 else 0)

            // Only POSITION rows carry the validity, filter, time-lag and origin columns.
            if (tag == POSITION_FILE_TAG) {
                put("isValid", if (loc.isValid) 1 else 0)
                put("filter", loc.filter.name)
                put("estimatedTimeLag", loc.estimatedTimeLag)
                put("time", loc.time)
                put("openSkyAccuracy", loc.openSkyAccuracy)
                put("isBackground", if (KMLocationManager.isBackground) 1 else 0)
                put("locFrom", loc.locFrom)
            }

            // Indoor columns are added only when the fix has indoor info, and the tag decides
            // which set; any other tag adds none.
            loc.indoorLocInfo?.run{
                if (tag == ALGORITHM_FILE_TAG) {
                    put("indoorInfoScc", scc)
                    put("indoorInfoScr", scr)
                    put("indoorInfoX", x)
                    put("indoorInfoY", y)
                    put("indoorInfoAbsoluteHeading", absoluteHeading)
                    put("indoorInfoVelocity", velocity)
                    put("indoorInfoPhase", phase)
                    put("indoorInfoCalculatedTime", calculatedTime)
                    put("indoorInfoMode", mode)
                    put("indoorInfoIndoor", if (isIndoor) 1 else 0)
                    put("indoorInfoFloorDisplayName", floorDisplayName)
                    put("indoorInfoParkingLotId", parkingLotId)
                    put("indoorInfoSourceCode", sourceCode)
                    put("indoorInfoIndoorValidity", if (indoorValidity) 1 else 0)
                    put("indoorInfoIndoorValidityFlag", indoorValidityFlag)
                }

                else if (tag == POSITION_FILE_TAG) {
                    put("indoorInfoInOutStatus", inOutStatus.status)
                    put("indoorInfoParkingZone", parkingZone)
                }
            }

            // An ALGORITHM fix can give up to two rows, while every other tag gives at most one.
            when (tag) {
                ALGORITHM_FILE_TAG -> {

                   // This write happens while the tag column still holds ALGORITHM, before the
                   // provider branch replaces it.
                   if (SharedRepository.config.functionEnable.logUploadPolicy.files?.contains("algorithm") == true){
                       writeKMLocToDB(this)
                   }

                    // For provider "gps" or "fused" the same values are written again with the tag
                    // set to GPS or FLP, so a gps fix with both "algorithm" and "gps" listed
                    // yields two rows; other providers add nothing.
                    when(loc.provider){
                       "gps" -> {
                           if (SharedRepository.config.functionEnable.logUploadPolicy.files?.contains("gps") == true){
                               put("tag", GPS_FILE_TAG)
                               writeKMLocToDB(this)
                           }
                       }
                       "fused" -> {
                           if (SharedRepository.config.functionEnable.logUploadPolicy.files?.contains("flp") == true){
                               put("tag", FLP_FILE_TAG)
                               writeKMLocToDB(this)
                           }
                       }
                   }
                }
                else -> {

                    // Every tag other than ALGORITHM, not only POSITION, is governed by the
                    // "position" entry.
                    if (SharedRepository.config.functionEnable.logUploadPolicy.files?.contains("position") == true){
                        writeKMLocToDB(this)
                    }
                }
            }
        }
    }

    /**
     * Writes one row per call, holding every cell of the snapshot in a single string.
     */
    fun saveLte(lteInfo: LteInfo) {
        if (!loggingEnabled.get()) return
        if (!KMLocationManager.useSandbox) return

        if(SharedRepository.transId == "") return

        var files = SharedRepository.config.functionEnable.logUploadPolicy.files
        if(files != null && files!!.contains("lte"))
        {
            var lteInfoStr = ""

            ContentValues().apply {
                put("reqId", reqId)
                put("transId", SharedRepository.transId)
                // Each cell adds "timestamp,ci,networkOperator,pci,rsrp,earfcn/", repeating the
                // snapshot's timestamp and operator, so two cells give two groups back to back; a
                // null cell list stores an empty string.
                lteInfo.ltes?.run {
                    for (lte in this)
                        lteInfoStr += lteInfo.timestamp.toString() + "," + lte.ci + "," + lteInfo.networkOperator +
                                "," + lte.pci + "," + lte.rsrp + "," + lte.earfcn + "/"
                }
                put("lteInfoStr", lteInfoStr)
            }.also {
                writeLteToDB(it)
            }
        }
    }

    /**
     * Save GNSS Info..
     * @param gnssInfo GNSS Info..
     */
    fun saveGnss(gnssInfo: GnssInfo) {
        if (!loggingEnabled.get()) return
        if (!KMLocationManager.useSandbox) return

        if(SharedRepository.transId ==  "")  return

        var files = SharedRepository.config.functionEnable.logUploadPolicy.files
        if(files != null && files!!.contains("gnss"))
        {
            var gnssInfoStr = ""

            ContentValues().apply {
                put("reqId", reqId)
                put("transId", SharedRepository.transId)
                put("msTime", gnssInfo.msTime)

                // The count is stored as its own column and also equals the number of "/"-ended
                // groups in the string.
                put("satelliteCount", gnssInfo.gnssStatus.satelliteCount)

                // The loop variable is an index into the status, not a satellite ID; the ID comes
                // from getSvid.
                for (svid in 0 until gnssInfo.gnssStatus.satelliteCount) {
                    var basebandCn0DbHz: Float
                    // getBasebandCn0DbHz exists only from API 30 (R), so older devices store 0.0
                    // in that position.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        basebandCn0DbHz = gnssInfo.gnssStatus.getBasebandCn0DbHz(svid)
                    }else
                    {
                        basebandCn0DbHz = 0.0F
                    }

                    // Per satellite, in order: azimuth, baseband C/N0, svid, C/N0, carrier
                    // frequency, constellation type, elevation and used-in-fix, comma-separated
                    // and ended by "/"; zero satellites store an empty string.
                    gnssInfoStr += "${gnssInfo.gnssStatus.getAzimuthDegrees(svid)}," +
                            "${basebandCn0DbHz}," +
                            "${gnssInfo.gnssStatus.getSvid(svid)}," +
                            "${gnssInfo.gnssStatus.getCn0DbHz(svid)}," +
                            "${gnssInfo.gnssStatus.getCarrierFrequencyHz(svid)}," +
                            "${gnssInfo.gnssStatus.getConstellationType(svid)}," +
                            "${gnssInfo.gnssStatus.getElevationDegrees(svid)}," +
                            "${gnssInfo.gnssStatus.usedInFix(svid)}/"
                }
                put("lteInfoStr", gnssInfoStr)
            }.also {
                writeGNSSToDB(it)
            }
        }
    }

    /**
     * Save Sensor Data.
     * @param sensorData Sensor Data.
     */
    fun saveSensorData(sensorData: SensorData) {
        if (!loggingEnabled.get()) return
        if (!KMLocationManager.useSandbox) return
        if(SharedRepository.transId ==  "")  return

        val files = SharedRepository.config.functionEnable.logUploadPolicy.files

        // Samples are buffered and written in groups of 20
        when (sensorData.type) {
            // Each type keeps its own buffer and counter, so gyroscope samples never flush the
            // accelerometer group; sensor types not listed here are ignored.
            Sensor.TYPE_ACCELEROMETER -> {
                if(files != null && files.contains("acc"))
                {
                    // While the counter is 0 to 19 a "msTime,nanoTime,x,y,z/" record is appended;
                    // once 20 are held, the next accelerometer call writes them as one row and
                    // resets, so calls 1 to 20 fill the buffer and call 21 writes it.
                    if (accelCount < 20) {
                        accelBuffer.append(sensorData.msTime.toString() + "," + sensorData.nanoTime + "," + sensorData.accel.x + "," + sensorData.accel.y + "," + sensorData.accel.z + "/")
                        ++accelCount
                    }
                    else{
                        ContentValues().apply {
                            put("reqId", reqId)
                            put("transId", SharedRepository.transId)
                            // The numeric Sensor type constant, stored as text.
                            put("type", sensorData.type.toString())
                            put("sensorStr", accelBuffer.toString())
                            writeSensorToDB(this)
                        }
                        accelCount = 0
                        accelBuffer.clear()
                    }
                }
            }

            Sensor.TYPE_GYROSCOPE -> {
                if(files != null && files.contains("gyro"))
                {
                    if (gyroCount < 20) {
                        gyroBuffer.append(sensorData.msTime.toString() + "," + sensorData.nanoTime + "," + sensorData.gyro.x + "," + sensorData.gyro.y + "," + sensorData.gyro.z + "/")
                        ++gyroCount
                    }
                    else{
                        ContentValues().apply {
                            put("reqId", reqId)
                            put("transId", SharedRepository.transId)
                            put("type", sensorData.type.toString())
                            put("sensorStr", gyroBuffer.toString())
                            writeSensorToDB(this)
                        }
                        gyroCount = 0
                        gyroBuffer.clear()
                    }
                }
            }

            Sensor.TYPE_PRESSURE -> {
                if(files != null && files.contains("pressure"))
                {
                    if (pressureCount < 20) {
                        // Pressure records carry one value: "msTime,nanoTime,pressure/".
                        pressureBuffer.append(sensorData.msTime.toString() + "," + sensorData.nanoTime + "," + sensorData.pressure + "/")
                        ++pressureCount
                    }
                    else{
                        ContentValues().apply {
                            put("reqId", reqId)
                            put("transId", SharedRepository.transId)
                            put("type", sensorData.type.toString())
                            put("sensorStr", pressureBuffer.toString())
                            writeSensorToDB(this)
                        }
                        pressureCount = 0
                        pressureBuffer.clear()
                    }
                }
            }
        }
    }

    /**
     * Starts a trip unless the policy's enable is exactly false. The start log line and the
     * metadata read transId, userId and driveId as they are at call time.
     */
    fun startLogging(startTime: Long) {
        val policy = SharedRepository.config.functionEnable.logUploadPolicy
        if(policy.enable == false) {
            // With logging disabled, the held pre-start console lines are discarded, since no trip
            // will write them.
            consoleBuffer.clear()
            return
        }

        reqId = startTime.toString()

        // Clears partial sensor groups left from an earlier trip, so none of them is written under
        // the new reqId.
        accelCount = 0
        gyroCount = 0
        pressureCount = 0

        accelBuffer.clear()
        gyroBuffer.clear()
        pressureBuffer.clear()

        // Set only after reqId and the buffers are reset, so save calls from here on see the new
        // trip's state.
        loggingEnabled.set(true)

        // Sent whatever the files list holds.
        LocationSDK.sendLog("A04, startTrip," + "transId=" + SharedRepository.transId + ",userId=" + SharedRepository.userId + ",driveId=" + SharedRepository.driveId)


        // MetaInfo
        var files = SharedRepository.config.functionEnable.logUploadPolicy.files
        if(files != null && files!!.contains("meta")) {
            val version = "driveId:" + SharedRepository.driveId + "," + "indoorLibraryVersion:3.4.4.4"
            // 1024 is only the starting capacity; the builder grows as needed.
            val builder = FlatBufferBuilder(1024)
            // All strings are created before startTable, because FlatBuffers does not allow
            // building nested objects while a table is open.
            val reqId_builder =
                    builder.createString(reqId)
            val appId_buildBuilder =
                    builder.createString(LocationSDK.getAppId())
            val osVersion_buildBuilder =
                    builder.createString(LocationSDK.osVersion)
            val phoneModel_buildBuilder =
                    builder.createString(LocationSDK.deviceInfo.model)
            val osType_builder =
                    builder.createString(LocationSDK.osType)
            val sdkVersion_buildBuilder =
                    builder.createString(LocationSDK.sdkVersion)
            val versionVersion_buildBuilder =
                    builder.createString(version)


            val java_tables = ArrayList<Int>()

            // Eight slots, 0 to 7: reqId, appId, osVersion, phone model, osType, the
            // driveId/version string, the mock flag and sdkVersion; readers must use the same slot
            // numbers.
            builder.startTable(8)
            builder.addOffset(0, reqId_builder, 0)
            builder.addOffset(1, appId_buildBuilder, 0)
            builder.addOffset(2, osVersion_buildBuilder, 0)
            builder.addOffset(3, phoneModel_buildBuilder, 0)
            builder.addOffset(4, osType_builder, 0)
            builder.addOffset(5, versionVersion_buildBuilder, 0)
            // Because the default is 0, a non-mock value of 0 is left out of the buffer unless
            // forceDefaults is on, and readers then get the default 0.
            builder.addLong(6, if (KMLocationManager.isMock) 1.toLong() else 0.toLong(), 0)
            builder.addOffset(7, sdkVersion_buildBuilder, 0)


            val metaInfo_builder = builder.endTable()
            // The list holds one table, so the vector built next has exactly one element.
            java_tables.add(metaInfo_builder)

            // Vector of table offsets, added in reverse order
            val table_offsets = java_tables.toIntArray()
            // Elements are 4-byte offsets with 4-byte alignment; the builder fills the buffer back
            // to front, so adding the last offset first keeps the list order.
            builder.startVector(4, table_offsets.size, 4)
            for (i in table_offsets.size - 1 downTo 0) {
                builder.addOffset(table_offsets[i])
            }
            val whole_metainfo = builder.endVector()

            // Root table with a single field, slot 0, pointing at the vector.
            builder.startTable(1)
            builder.addOffset(0, whole_metainfo, 0)

            //flatbuffer생성 종료지점
            val endflatIdx = builder.endTable()

            // finish writes the root offset, and sizedByteArray returns a copy of only the used
            // bytes, which is sent as the metadata record.
            builder.finish(endflatIdx)
            val buf = builder.sizedByteArray()
            LocationSDK.sendLog(buf)
        }
    }

    /**
     * When the policy's enable is exactly false it returns null and changes nothing, so
     * loggingEnabled keeps its value; otherwise it turns logging off, drops the held console lines
     * and returns the trip's IDs.
     */
    fun stopLogging():IdInfo?{
        val policy = SharedRepository.config.functionEnable.logUploadPolicy

        if(policy.enable == false) return null
        loggingEnabled.set(false)
        consoleBuffer.clear()
        return IdInfo(reqId, SharedRepository.transId, true)
    }

    /**
     * Values for the tag column: ALGORITHM is saveKMLoc's default and selects its algorithm, GPS
     * and FLP path, and POSITION selects the position-only columns.
     */
    companion object{
        val LOG_FILE_TAG = "CONSOLE_LOG"
        val META_FILE_TAG = "META"
        val ALGORITHM_FILE_TAG = "ALGORITHM"
        val POSITION_FILE_TAG = "POSITION"
        val GPS_FILE_TAG = "GPS"
        val FLP_FILE_TAG = "FLP"
        val GNSS_FILE_TAG = "GNSS"
        val LTE_FILE_TAG = "LTE"
        val INDOOR_RAW_FILE_TAG = "INDOOR_RAW"
        val ACC_FILE_TAG = "ACC"
        val GYRO_FILE_TAG = "GYRO"
        val PRESSURE_FILE_TAG = "PRESSURE"

    }
}
