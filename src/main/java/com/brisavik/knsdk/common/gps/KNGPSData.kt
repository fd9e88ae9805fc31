package com.brisavik.knsdk.common.gps

import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.os.Parcelable
import com.brisavik.knsdk.KNGPSProvider
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.category.toByte
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil.createDoublePoint
import com.brisavik.knsdk.download2.GeometryUtil.createIntPoint
import com.brisavik.knsdk.hash.IntHashes
import com.brisavik.location.library.api.KMLocation
import java.util.Calendar
import java.util.Locale
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

/**
 * GPS 정보를 기록하는 모델 클래스.
 *
 * @property provider     GPS 데이터 공급자
 * @property valid        유효한 GPS 데이터인지 여부
 * @property pos          좌표 (KATEC)
 * @property speed        속도 (km/h)
 * @property angle        북향을 기준으로 하는 이동 각도
 * @property altitude     고도
 * @property hdop         수평 부정확도
 * @property vdop         수직 부정확도
 * @property timestamp    업데이트 시간
 * @property posTrust     유효한 좌표 여부
 * @property speedTrust   유효한 속도 값 여부
 * @property angleTrust   유효한 각도 값 여부
 */
class KNGPSData() : Parcelable {
    var provider: KNGPSProvider = KNGPSProvider.KNGPSProvider_Simulation
        internal set
    var valid: Boolean = false
        internal set
    var pos: DoublePoint = createDoublePoint(0.0, 0.0)
        internal set
    var speed: Int = -1
        internal set
    var angle: Int = -1
        internal set
    var altitude: Int = -1
        internal set
    var hdop: Int = -1
        internal set
    var vdop: Int = -1
        internal set

    /**
     * 센서 및 네트워크와 같은 Observation이 반영되기 위해 걸린 시간
     */
    var estimatedTimeLag: Long = -1L
        internal set
    var openSkyAccuracy: Int = -1
        internal set
    var timestamp: Calendar = Calendar.getInstance(Locale.getDefault())
        internal set
    var posTrust: Boolean = false
        internal set
    var speedTrust: Boolean = false
        internal set
    var angleTrust: Boolean = false
        internal set
    // 현재 좌표(pos)를 정수 좌표로 변환하여 돌려준다.
    internal var intPos: IntPoint = createIntPoint(0, 0)
        get() = IntPoint(pos.x.toInt(), pos.y.toInt())
    /**
     * Marks data taken directly from a live fix, as opposed to data restored from JSON.
     */
    internal var isOrigin: Boolean = false
    var indoorLocInfo: KMLocation.IndoorLocInfo? = null
        private set

    companion object {
        /**
         * These counters and history live in the companion object, so every instance calling
         * chkTrust shares and advances the same state.
         */
        var tLastValidGpsData: KNGPSData? = null
        var tLastSpeed: Int = -1
        var tLastAngle: Int = -1
        var tLastAnglePos: DoublePoint = DoublePoint(0.0, 0.0)

        // 트러스트 판단을 위해 값들을 유지하는 변수들
        var tValidSpeedChkCnt = 0
        var tValidAngleChkCnt = 0
        var tAvrError = 0
        var tRecent10GPSErrorIdx = -1
        var tRecent10GPSError = mutableListOf<Int>().apply {
            repeat(10) { add(0) }
        }
        var tReserved: Int = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<KNGPSData> {
            override fun createFromParcel(parcel: Parcel): KNGPSData {
                return KNGPSData(parcel)
            }

            override fun newArray(size: Int): Array<KNGPSData?> {
                return arrayOfNulls(size)
            }
        }
    }

    internal fun updateFromLocation(location: Location, aAVoidValidChk: Boolean) {
        // 위치 공급자 결정
        provider = when (location.provider) {
            "indoor" -> KNGPSProvider.KNGPSProvider_Indoor
            LocationManager.FUSED_PROVIDER -> KNGPSProvider.KNGPSProvider_Fused
            "external" -> KNGPSProvider.KNGPSProvider_External
            "fin" -> KNGPSProvider.KNGPSProvider_FIN
            else -> KNGPSProvider.KNGPSProvider_GPS
        }
        // Set before the KMLocation branch, which may clear it based on the time lag.
        isOrigin = true
        // 시간 설정 (GPS 수신 시각)
        timestamp = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = location.time
        }

        // 위치 설정
        pos = WGS84ToKATEC(location.longitude, location.latitude)
        // A position that fails the KATEC check is replaced with a fixed point. The remaining
        // fields are updated only if the resulting position passes the check below.
        if (IsValidKATEC(pos) == false) {
            pos = DoublePoint(309840.0, 552483.0)
        }
        if (IsValidKATEC(pos)) {
            // 속도를 업데이트 한다.
            if (location.hasSpeed()) {
                // Converts m/s to km/h, truncating: 10 m/s gives 36.
                speed = (location.speed*3.6).toInt()
            }
            // 현재 이동 각도를 업데이트 한다.
            if (location.hasBearing()) {
                angle = location.bearing.toInt()
            }
            // 현재 고도를 업데이트 한다.
            if (location.hasAltitude()) {
                altitude = location.altitude.toInt()
            }
            // 수평 부정확도를 업데이트 한다.
            if (location.hasAccuracy()) {
                // vdop starts from the horizontal accuracy and is overwritten below only when a
                // vertical accuracy exists, so the validity check below always has a vdop to test
                // when accuracy is known.
                hdop = location.accuracy.toInt()
                vdop = location.accuracy.toInt()
            }
            // 수직 부정확도를 업데이트 한다.
            if (location.hasVerticalAccuracy()) {
                vdop = location.verticalAccuracyMeters.toInt()
            }

            // 속도 부정확도를 읽는다.
            if (location.hasSpeedAccuracy()) {
                location.speedAccuracyMetersPerSecond
            }

            // Heading 부정확도를 읽는다.
            if (location.hasBearingAccuracy()) {
                location.bearingAccuracyDegrees
            }

            // GPS 데이터의 유효성을 설정한다.
            if (location is KMLocation) {
                // The open-sky accuracy is stored scaled by 100, so 0.75 becomes 75.
                this.openSkyAccuracy = (location.openSkyAccuracy * 100).toInt()
                this.estimatedTimeLag = location.estimatedTimeLag
                this.valid = location.isValid
                // Only observations lagging less than 500 ms count as origin data, and only origin
                // data advances the trust counters.
                this.isOrigin = location.estimatedTimeLag < 500L
                this.indoorLocInfo = location.indoorLocInfo
            }
            else {
                var hdopLimit = KNSDK.configuration?.positioningHdop ?: 0
                // The configured limit is floored at 40. A missing configuration gives 0, then 40;
                // a limit of 25 becomes 40, while 60 stays 60.
                hdopLimit = max(hdopLimit, 40)
                // Without a KMLocation the fix is valid only if hdop is within the limit and vdop
                // is non-negative. vdop stays -1 on a fresh object when the location reports no
                // accuracy, so such a fix is invalid.
                this.valid = hdop <= hdopLimit && vdop >= 0
            }
            // 트러스트 관련 체크를 모두 진행한다.
            chkTrust(aAVoidValidChk)
        }
    }

    internal fun chkTrust(aAvoidValidChk: Boolean) {
        // When the flag is false, the trust flags, counters and error history are left exactly as
        // they were.
        if (aAvoidValidChk) {
            // Valid값이 true이면 다른 제반조건들과 함께 판단한다.
            if (valid) {
                // 원점의 데이터일 경우
                if (isOrigin) {
                    // Speed Trust체크
                    if (speed > 0 && tValidSpeedChkCnt < Integer.MAX_VALUE)
                        // The counter never overflows. A non-positive speed, or reaching
                        // Integer.MAX_VALUE, resets it to 0.
                        tValidSpeedChkCnt++
                    else
                        tValidSpeedChkCnt = 0
                    // Angle Trust체크
                    if (angle >= 0 && tValidAngleChkCnt < Integer.MAX_VALUE)
                        tValidAngleChkCnt++
                    else
                        tValidAngleChkCnt = 0
                }
                // 최종 트러스트 값 정리
                speedTrust = tValidSpeedChkCnt >= 10
                angleTrust = tValidAngleChkCnt >= 10
                // 좌표트러스트는 속도와 각도트러스트 모두 살아있어야한다.
                posTrust = speedTrust && angleTrust

                // 최근 에러값 계산
                val lErrors = tRecent10GPSError
                // On the first valid fix, every one of the ten slots is filled with the current
                // hdop, so the average is not diluted by the initial zeros. For example, a first
                // hdop of 12 gives an average of 12.
                if (tRecent10GPSErrorIdx == -1) {
                    lErrors[9] = hdop; lErrors[8] = lErrors[9]; lErrors[7] = lErrors[8]; lErrors[6] = lErrors[7]
                    lErrors[5] = lErrors[6]; lErrors[4] = lErrors[5]; lErrors[3] = lErrors[4]; lErrors[2] = lErrors[3]; lErrors[1] = lErrors[2]; lErrors[0] = lErrors[1]
                    tRecent10GPSErrorIdx = 0
                }
                lErrors[tRecent10GPSErrorIdx] = hdop
                tRecent10GPSErrorIdx++
                tRecent10GPSErrorIdx %= 10
                // Integer division truncates, so errors summing to 95 give an average of 9.
                tAvrError = (lErrors[0] + lErrors[1] + lErrors[2] + lErrors[3] + lErrors[4] + lErrors[5] + lErrors[6] + lErrors[7] + lErrors[8] + lErrors[9])/10
            }
            else {
                // Valid값이 false이면 트러스트 값을 모두 false로 채워넣는다.
                posTrust = false
                speedTrust = false
                angleTrust = false
                tValidSpeedChkCnt = 0
                tValidAngleChkCnt = 0
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * estimatedTimeLag and indoorLocInfo are not part of the comparison.
     */
    override fun equals(other: Any?) = if (other is KNGPSData) {
        provider.value == other.provider.value && valid == other.valid && pos == other.pos && speed == other.speed &&
        angle == other.angle && altitude == other.altitude && hdop == other.hdop && vdop == other.vdop &&
        openSkyAccuracy == other.openSkyAccuracy &&
        timestamp == other.timestamp && posTrust == other.posTrust && speedTrust == other.speedTrust && angleTrust == other.angleTrust
    }
    else {
        false
    }

    override fun hashCode(): Int {
        var result = provider.value.hashCode()*31
        result = (valid.hashCode() + result)*31
        result = (pos.hashCode() + result)*31
        result = IntHashes.hashCombine(speed, result, 31)
        result = IntHashes.hashCombine(angle, result, 31)
        result = IntHashes.hashCombine(altitude, result, 31)
        result = IntHashes.hashCombine(hdop, result, 31)
        result = IntHashes.hashCombine(vdop, result, 31)
        result = IntHashes.hashCombine(openSkyAccuracy, result, 31)
        result = (timestamp.hashCode() + result)*31
        result = (posTrust.hashCode() + result)*31
        result = (speedTrust.hashCode() + result)*31
        result = (angleTrust.hashCode() + result)*31
        return result
    }

    override fun toString(): String {
        return "KNGPSData(provider=$provider, valid=$valid, pos=$pos, speed=$speed, angle=$angle" +
                ", altitude=$altitude, hdop=$hdop, vdop=$vdop, timestamp=$timestamp, posTrust=$posTrust" +
                ", speedTrust=$speedTrust, angleTrust=$angleTrust), isOrigin=$isOrigin, indoorLocInfo(" +
                "${indoorLocInfo?.parkingLotId}, ${indoorLocInfo?.floorDisplayName}, ${indoorLocInfo?.sourceCode})"
    }

    /**
     * JSONObject 형식으로 변환한다.
     *
     * @return JSONObject
     */
    @Throws(JSONException::class)
    internal fun toDictionary() = JSONObject().apply {
        put("provider", provider.value)
        put("valid", valid)
        put("x", pos.x)
        put("y", pos.y)
        put("speed", speed)
        put("angle", angle)
        put("altitude", altitude)
        put("hdop", hdop)
        put("vdop", vdop)
        put("estimated_time_lag", estimatedTimeLag)
        put("openskyaccuracy", openSkyAccuracy)
        put("timestamp", timestamp.timeInMillis)
        put("pos_trust", posTrust)
        put("speed_trust", speedTrust)
        put("angle_trust", angleTrust)
    }

    /**
     * The write order must match the Parcel constructor field for field. Any change here needs the
     * same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(provider.value)
            writeByte(valid.toByte())
            writeDouble(pos.x)
            writeDouble(pos.y)
            writeInt(speed)
            writeInt(angle)
            writeInt(altitude)
            writeInt(hdop)
            writeInt(vdop)
            writeLong(estimatedTimeLag)
            writeInt(openSkyAccuracy)
            writeLong(timestamp.timeInMillis)
            writeByte(posTrust.toByte())
            writeByte(speedTrust.toByte())
            writeByte(angleTrust.toByte())
            writeByte(isOrigin.toByte())
        }
    }

    /**
     * 매개변수로 입력된 Parcel 내용으로 초기화한다.
     *
     * @param parcel GPS 정보를 가지고 있는 Parcel
     */
    constructor(parcel: Parcel): this () {
        parcel.apply {
            val pValue = readInt()
            // An unknown provider value falls back to Simulation instead of failing.
            provider = KNGPSProvider.values().find { it.value == pValue } ?: KNGPSProvider.KNGPSProvider_Simulation
            valid = readByte() != 0.toByte()
            pos = createDoublePoint(readDouble(), readDouble())
            speed = readInt()
            angle = readInt()
            altitude = readInt()
            hdop = readInt()
            vdop = readInt()

            estimatedTimeLag = readLong()
            openSkyAccuracy = readInt()
            timestamp = Calendar.getInstance(Locale.getDefault()).apply {
                timeInMillis = readLong()
            }

            posTrust = readByte().toBoolean()
            speedTrust = readByte().toBoolean()
            angleTrust = readByte().toBoolean()
            isOrigin = readByte().toBoolean()
        }
    }

    /**
     * KNGPSData의 복사 생성자.
     * 
     * @param aGpsData 복사 대상 KNGPSData 객체
     */
    internal constructor(aGpsData: KNGPSData): this () {
        // GPSProvider를 복사한다.
        provider = aGpsData.provider
        // 유효값을 복사한다.
        valid = aGpsData.valid
        // 좌표를 복사한다.
        this.pos = createDoublePoint(aGpsData.pos.x, aGpsData.pos.y)
        // 속도를 복사한다.
        this.speed = aGpsData.speed
        // 각도를 복사한다.
        this.angle = aGpsData.angle
        // 고도를 복사한다.
        this.altitude = aGpsData.altitude
        // 수평오차도(미터)를 복사한다.
        this.hdop = aGpsData.hdop
        // 수직오차도(미터)를 복사한다.
        this.vdop = aGpsData.vdop
        this.estimatedTimeLag = aGpsData.estimatedTimeLag
        this.openSkyAccuracy = aGpsData.openSkyAccuracy
        // 수신 시간을 복사한다.
        this.timestamp = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = aGpsData.timestamp.timeInMillis
        }
        // 위치 트러스트를 추출한다.
        this.posTrust = aGpsData.posTrust
        // 속도 트러스트를 추출한다.
        this.speedTrust = aGpsData.speedTrust
        // 각도 트러스트를 추출한다.
        this.angleTrust = aGpsData.angleTrust
        this.isOrigin = aGpsData.isOrigin
        this.indoorLocInfo = aGpsData.indoorLocInfo
    }

    /**
     * Android Location 객체를 받아 GPS 객체를 생성한다.
     *
     * @param aLocation Android OS GPS객체
     */
    constructor(aLocation: Location, aAVoidValidChk: Boolean=true): this () {
        updateFromLocation(aLocation, aAVoidValidChk)
    }

    /**
     * JSONObject(GPS dictionary) 형식을 받아 GPS 모델 클래스로 변환한다.
     *
     * @param aGpsDic JSONObject
     */
    constructor(aGpsDic: JSONObject): this() {
        // GPSProvider 정보를 추출한다.
        val pValue = aGpsDic.optInt("provider")
        provider = KNGPSProvider.values().find { it.value == pValue } ?: KNGPSProvider.KNGPSProvider_Simulation
        // 유효값 정보를 추출한다.
        valid = aGpsDic.optBoolean("valid")
        // 좌표 정보를 추출한다.
        pos.x = aGpsDic.optDouble("x")
        pos.y = aGpsDic.optDouble("y")
        // 속도 정보를 추출한다.
        speed = aGpsDic.optInt("speed")
        // 각도 정보를 추출한다.
        angle = aGpsDic.optInt("angle")
        // 고도 정보를 추출한다.
        altitude = aGpsDic.optInt("altitude")
        // 수평오차도(미터)를 추출한다.
        hdop = aGpsDic.optInt("hdop")
        // 수직오차도(미터)를 추출한다.
        vdop = aGpsDic.optInt("vdop")
        estimatedTimeLag = aGpsDic.optLong("estimated_time_lag")
        openSkyAccuracy = aGpsDic.optInt("openskyaccuracy")
        // 수신 시간을 추출한다.
        timestamp = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = aGpsDic.optLong("timestamp")
        }
        // 위치 트러스트 정보를 추출한다.
        posTrust = aGpsDic.optBoolean("pos_trust")
        // 속도 트러스트 정보를 추출한다.
        speedTrust = aGpsDic.optBoolean("speed_trust")
        // 각도 트러스트 정보를 추출한다.
        angleTrust = aGpsDic.optBoolean("angle_trust")
        // Data restored from JSON is never treated as origin data, so it cannot advance the trust
        // counters.
        isOrigin = false
    }

    /**
     * 바이너리 GPS 데이터에서 데이터 정보를 뽑아 GPS 데이터를 생성한다.
     *
     * @param aData 바이너리 GPS 데이터
     */
    constructor(aData: ByteArray): this() {
        // 리더를 초기화한다.
        val reader = BigEndianReader(aData)
        // GPSProvider 정보를 추출한다.
        provider = KNGPSProvider.KNGPSProvider_GPS
        // 유효값 정보를 추출한다.
        valid = reader.readByte().toBoolean()
        // 좌표 정보를 추출한다.
        pos.x = reader.readInt().toDouble()
        // Coordinates are stored as integers, so the fractional part of a position is not carried
        // in this format.
        pos.y = reader.readInt().toDouble()
        // 속도 정보를 추출한다.
        speed = reader.readInt()
        // 각도 정보를 추출한다.
        angle = reader.readInt()
        // 고도 정보를 추출한다.
        altitude = reader.readInt()
        // 수평오차도(미터)를 추출한다.
        hdop = reader.readInt()
        // 수직오차도(미터)를 추출한다.
        vdop = reader.readInt()
        openSkyAccuracy = reader.readInt()
        // 수신 시간을 추출한다.
        timestamp = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = reader.readLong()
        }
        // 위치 트러스트 정보를 추출한다.
        posTrust = reader.readByte().toBoolean()
        // 속도 트러스트 정보를 추출한다.
        speedTrust = reader.readByte().toBoolean()
        // 각도 트러스트 정보를 추출한다.
        angleTrust = reader.readByte().toBoolean()
        // Binary data is treated as origin data, unlike data restored from JSON.
        isOrigin = true
    }
}
