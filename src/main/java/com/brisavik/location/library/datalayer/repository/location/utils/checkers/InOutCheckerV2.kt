/*
 * Decides from a stream of KMLocation fixes whether the device is outdoors, indoors, or passing
 * between the two, using fixes from the "gps" and "indoor" providers. checkInOut is the entry
 * point. It filters each fix and buffers it in gpsBuffer or locationBuffer, derives a candidate
 * newStatus for that fix, and records the candidate in statusBuffer. It then runs the one
 * decisionLogicWhen* handler picked by currentStatus, which may move currentStatus. updateLastLoc
 * rebuilds lastIndoorLoc from the resulting status, and getLastLocIndoor hands it out with a 30
 * second expiry. All state lives in unsynchronized instance fields shared by every method, and
 * entrances and zones come from setIndoorRegions.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.checkers

import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMLocation.KMInOutStatus
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.location.utils.buffers.InOutStatusBuffer
import com.brisavik.location.library.datalayer.repository.location.utils.buffers.LocationsBuffer
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC
import com.brisavik.location.library.datalayer.repository.location.utils.extension.PointD
import com.brisavik.location.library.datalayer.repository.location.utils.extension.PolygonDetector
import com.brisavik.location.library.datalayer.repository.remote.model.Entrance
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegions
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorZone
import java.util.ArrayList
import kotlin.math.abs

class InOutCheckerV2{
    /**
     * Measurement time of the last processed fix; 0 means none yet, which makes initIfTooOld skip
     * its reset check.
     */
    private var lastUpdateTime = 0L
    /**
     * Set by every decision branch that moves currentStatus; outdoorHoldMs and stateHoldMs are
     * measured from this time.
     */
    private var lastStatusChangeTime = 0L
    /**
     * Copy exposed through getLastLocIndoor; updateLastLoc rebuilds it after each processed fix
     * and getLastLocIndoor expires it.
     */
    private var lastIndoorLoc: KMLocation? = null
    /**
     * Stays null until setIndoorRegions supplies entrances; while null, both entrance searches
     * return a default Entrance.
     */
    private var entrances: ArrayList<Entrance>? = null
    private var indoorZones: ArrayList<IndoorZone>? = null
    /**
     * The `time` value of the fix whose bearing was last accepted into lastBearing.
     */
    private var lastBearingTime = 0L

    private val shortTimeoutMs = (3 * 1000) // 3초
    private val goodAccuracyMeters = 25 // 좋은 수신환경으로 판단할 Accuracy (좋은수신:정밀도 25미터이내)
    private val maxGpsAccuracyMeters = 45 // GPS가 사용되는 조건은 45미터 이내에서만
    /**
     * Within OUT_TO_IN, an INDOOR candidate can trigger the entrance rule after 15 s, the phase
     * rule after 30 s, and a forced INDOOR after 45 s, all counted from outToInStartTime.
     */
    private val outToInDelayMs = (15 * 1000) // out to in 상태변경 검토를 위한 유예 시간
    private val indoorPhaseDelayMs = (30 * 1000) // indoor phase 체크를 위한 유예시간.
    private val indoorForceMs = (45 * 1000) // indoor 상태로 강제 변경하기 위한 유예 시간.

    /**
     * Radius passed to locationBuffer.getNearLocList around the entrance x/y; at least 2 indoor
     * fixes must fall inside it.
     */
    private val nearRadiusMeters = 10 // 실내버퍼 NearEntrance 탐색영역
    /**
     * Used by decisionLogicWhenOutDoor to return to IN_TO_OUT, and by updateLastLoc to keep the
     * old lastIndoorLoc after an IN_TO_OUT to INDOOR change.
     */
    private val stateHoldMs = (30 * 1000) // indoor to out 변경이후 상태 유지 시간

    /**
     * Maximum age of lastIndoorLoc, checked against the caller's time in getLastLocIndoor.
     */
    private val indoorLocTimeoutMs = 30 * 1000

    /**
     * Each buffer is constructed with 5000; refreshDataBuffer is called with the fix time before
     * every add.
     */
    private val gpsBuffer = LocationsBuffer(time = 5000)
    private val locationBuffer = LocationsBuffer(time = 5000)
    private val statusBuffer = InOutStatusBuffer(5000)

    /**
     * newStatus is the candidate derived from a single fix and is never the output. currentStatus
     * is the published state, and previousStatus holds the state before the last change.
     */
    private var newStatus = KMInOutStatus.UNKNOWN
    private var currentStatus = KMInOutStatus.UNKNOWN
    private var previousStatus = KMInOutStatus.UNKNOWN
    /**
     * -1 means OUT_TO_IN has not started; the > 0 checks in decisionLogicWhenOutToIn skip the
     * phase and entrance rules while it holds.
     */
    private var outToInStartTime = -1L

    /**
     * Lies far outside any bearing in degrees, so the first indoor fix after a reset always
     * differs by more than 0.01.
     */
    private var lastBearing = -370f

    /**
     * Updated only by findEntrance while OUTDOOR; an x of 0.0 is treated as no entrance
     * remembered.
     */
    private var nearestEntrance = Entrance()
    /**
     * findEntrance ignores entrances at this distance or more, in the units returned by
     * distance2DTo.
     */
    private val entranceMaxDistance = 50

    /**
     * Used both as the idle gap that resets state in initIfTooOld and as the age limit on
     * locationBuffer.initLocTime that blocks entering OUT_TO_IN.
     */
    private val resetTimeoutMs = 1 * 60 * 1000 // 이전 데이터 갱신 이후 1분 이상 소요된 후 들어오면 버퍼 리셋.
    /**
     * Number of buffered indoor fixes from which the gps evidence must come from the buffer counts
     * rather than the last fix alone.
     */
    private val minBufferSize = 20
    /**
     * After a status change, indoor-only fixes cannot produce an INDOOR candidate until 50 s have
     * passed, and an OUTDOOR state has the same wait before its gps check gets stricter.
     */
    private val outdoorHoldMs = (50 * 1000)
    /**
     * Compared with gpsBuffer.maxAccuracy to hold off OUT_TO_IN while gps is still strong.
     */
    private val bufferAccuracyLimit = 15

    // Only for Faking
    fun convertToNearestEntranceLoc(loc: KMLocation) = findNearestEntrance(loc, null)

    /**
     * Returns the fix's own isIndoor flag, or false when it has no indoorLocInfo. The result
     * decides whether non-gps fixes enter the state machine and also gates checkInOut's return
     * value.
     */
    fun preCheckIndoorValidity(loc: KMLocation) : Boolean {
        loc.indoorLocInfo?.let {
            return it.isIndoor
        }
        return false
    }

    // postCheckIndoorValidity는 checkInOut하여 나오는 status가 indoor일 때만 valid 하도록 한다.
    fun postCheckIndoorValidity(loc: KMLocation) : Boolean {
        // True only while the state machine's published state is INDOOR.
        if (currentStatus == KMInOutStatus.INDOOR) {
            return true
        }
        return false
    }

    /**
     * Every region overwrites entrances, so only the last region's list is kept. Null arguments
     * leave the earlier values in place, and the casts need ArrayList instances at runtime.
     */
    fun setIndoorRegions(regions: List<IndoorRegions>?, zones: List<IndoorZone>?) {
        regions?.let {
            for (region in it) {
                entrances = region.entrances as ArrayList<Entrance>
            }
        }
        zones?.let { indoorZones = it as ArrayList<IndoorZone> }
    }

    /**
     * Returns true only when the fix itself reports isIndoor and the state machine ends the call
     * at INDOOR.
     */
    fun checkInOut(loc: KMLocation): Boolean {
        val preValidity = preCheckIndoorValidity(loc)
        // Gps fixes are always processed. Other fixes are processed only when preValidity is true,
        // so an "indoor" fix with isIndoor false skips this block and is forced OUTDOOR further
        // down.
        if (preValidity || loc.provider == "gps") { // indoor or gps 는 무조건 체크, 이외는 indoorValidity 조건으로 체크함

            // pastTime and currTime both hold this fix's measurement time.
            val pastTime = loc.measurementUpdateSystemTime
            val currTime = loc.measurementUpdateSystemTime

            // Reset GPS Buffer if latest element has too old timestamp
            gpsBuffer.refreshDataBuffer(currTime)
            // When the window has emptied, initLocTime is cleared so the next indoor fix restarts
            // the indoor stream's age clock.
            locationBuffer.refreshDataBuffer(currTime)
            if (locationBuffer.size() == 0) {
                locationBuffer.initLocTime = 0
            }

            // A gps fix is dropped with no state change and no lastUpdateTime update when its
            // speed accuracy is negative, its accuracy exceeds 45, or its bearing accuracy is
            // negative with accuracy above 15. For example, accuracy 30 with bearing accuracy -1
            // is dropped.
            when (loc.provider.equals("gps")) {
                // 각 버퍼에 Data 넣기
                true -> { // GPS
                    // 실제 GPS값이 아닌 값은 버퍼에 넣지 않고 return 처리
                    if (loc.speedAccuracyMetersPerSecond < 0.0 ||
                        loc.bearingAccuracyDegrees < 0.0 && loc.accuracy > 15.0 ||
                        loc.accuracy > maxGpsAccuracyMeters
                    ) {
                        return false;
                    }
                    gpsBuffer.addToBuffer(loc)
                }
                else -> {
                    // gps, indoor 이외의 provider는 처리하지 않음
                    if (!loc.provider.equals("indoor")) {
                        // Providers other than gps and indoor leave here before any status or
                        // buffer change.
                        return false
                    }
                    // initLocTime marks the first indoor fix since the buffer emptied; the
                    // decision logic refuses OUT_TO_IN once this stream is 60 s old.
                    if (locationBuffer.size() == 0) {
                        // 최초로 실내 버퍼에 넣을 때 initLocTime을 초기화한다.
                        locationBuffer.initLocTime = currTime
                    }

                    loc.let {
                        val threshold = 2000 //밀리세컨드

                        // The bearing hold works on a copy, so the caller's fix keeps its own
                        // bearing.
                        val newLoc = KMLocation(it)

                        // A bearing change within 2000 ms of the last accepted one is replaced by
                        // lastBearing. Example: 90 accepted at time 10000, then 120 at 11500,
                        // gives a 1500 ms gap, so 90 is stored; 120 at 12100 gives 2100 ms, so it
                        // is accepted and the clock moves.
                        val bearingDiff = abs(lastBearing - newLoc.bearing)
                        val lastTimeDiff = newLoc.time - lastBearingTime

                        if (bearingDiff > 0.01) {
                            if (lastTimeDiff < threshold) {
                                newLoc.bearing = lastBearing
                            } else {
                                lastBearing = newLoc.bearing
                                lastBearingTime = newLoc.time
                            }
                        }

                        locationBuffer.addToBuffer(newLoc)
                    }
                }
            }

            // 실내외 진출입 상태 변화[newStatus] 검출 : 최종 실내외 상태[currentStatus]는 decisionLogic()에서 검토
            if (loc.provider.equals("gps") && currentStatus == KMInOutStatus.OUTDOOR) {
                // Only gps fixes taken while OUTDOOR update nearestEntrance, so it remembers the
                // entrance nearest the last outdoor track.
                findEntrance(loc)
            }

            // Compares this fix with lastUpdateTime from the previous fix. A gap over 60 s resets
            // the status fields to UNKNOWN before the candidate is derived.
            initIfTooOld(pastTime)

            /**
             * GPS, INDOOR의 provider별 데이터 유효성에 따라 newStatus를 판별 한 후
             * 이 newStatus들을 decisionLogic 함수를 통해 최종 판별된 currentStatus로 내보냄
             * 첫 상태인 UNKNOWN에서 OUTDOOR or OUT_TO_IN이 판별되는 등의 상태 변화가 생기므로
             * 이 값은 newStatus로 처리했으나 UNKNOWN이 초기화 값이므로 newStatus로 받는 것이 맞을 것으로 판단
             */
            val locTime = loc.measurementUpdateSystemTime
            // newStatus is a field, so the two empty branches below keep the previous fix's
            // candidate. While OUT_TO_IN, gps fixes can only yield UNKNOWN, so leaving OUT_TO_IN
            // towards OUTDOOR needs an indoor fix.
            if (loc.provider.equals("gps")) {
                // 실외 위치추정 유효성 및 출력 조건
                // =====================
                // speedAccurage < 0 이면 유효하지 않은 값 (안드 계산값에 따라 음수가 나올 수 있음) > speedAccurage 이부분 아이폰 정보 없음
                if (loc.speedAccuracyMetersPerSecond < 0.0) {
                    // -> 뷰에 표시하지 않음
                } else if (loc.bearingAccuracyDegrees < 0.0 && loc.accuracy > 15.0) {
                    // IOS : -1일 때만
                    //  accuracy값이 15.0 이상이면 안정화 상태가 아님 -> 뷰에 표시하지 않음, bearingAccuracyDegrees 이 Negative 인 경우 추가
                } else if (currentStatus == KMInOutStatus.OUT_TO_IN && (locationBuffer.size() >= minBufferSize || gpsBuffer.gpsOnlyOnTime.size < 4)) {
                    // todo: 자동으로 OUT_TO_IN 모드 해제해야 한다면.. 일단 OUT_TO_IN에서 상태변화는 indoor전환없이는 안되므로..
                    newStatus = KMInOutStatus.UNKNOWN
                } else {
                    // OUTDOOR needs at least 3 buffered gps fixes, the worst accuracy of the last
                    // three at 25 or less, and a healthy buffer. Example: accuracies 12, 18 and 22
                    // give a max of 22, which is OUTDOOR unless the state is OUT_TO_IN.
                    val maxAccFor3Sec = gpsBuffer.maxAccuracyLastThreeGps
                    if (gpsBuffer.size() >= 3 &&
                        maxAccFor3Sec <= goodAccuracyMeters &&
                        gpsBuffer.isGpsBufferHealthy()
                    ) {
                        if (currentStatus == KMInOutStatus.OUT_TO_IN) {
                            newStatus = KMInOutStatus.UNKNOWN
                        } else {
                            newStatus = KMInOutStatus.OUTDOOR
                        }
                    } else {
                        newStatus = KMInOutStatus.UNKNOWN
                    }
                }
            } else if (loc.provider.equals("indoor")) {
                // With no gps in the window, INDOOR needs at least 2 indoor fixes spanning more
                // than 3 s and more than 50 s since the last status change. Example: first
                // buffered at 1000 and now 4500 gives 3500, which is over 3000. Otherwise INDOOR
                // holds only while already INDOOR or OUT_TO_IN.
                if (gpsBuffer.size() == 0) {
                    if (locationBuffer.size() >= 2 &&
                        locTime - locationBuffer.getTimeOfFirst() > shortTimeoutMs && locTime - lastStatusChangeTime > outdoorHoldMs
                    ) { // 3초 이상
                        newStatus = KMInOutStatus.INDOOR
                    } else {
                        if (currentStatus == KMInOutStatus.INDOOR || currentStatus == KMInOutStatus.OUT_TO_IN) {
                            newStatus = KMInOutStatus.INDOOR
                        } else {
                            newStatus = KMInOutStatus.UNKNOWN
                        }
                    }
                } else {
                    // GPS Buffer에 데이터가 존재 하는 mixed decision making (: 가장 복잡한 분기)
                    val lastLoc: KMLocation? = gpsBuffer.lastLoc
                    lastLoc?.let {
                        // The gap is measured from the newest buffered gps fix to this indoor fix.
                        if ((locTime - it.measurementUpdateSystemTime) > shortTimeoutMs) { // GPS가 3초이상 missing 나면 즉시 indoor 판단
                            newStatus = KMInOutStatus.INDOOR
                        } else if ((currentStatus == KMInOutStatus.OUTDOOR && locTime - lastStatusChangeTime > outdoorHoldMs) ||  currentStatus == KMInOutStatus.OUT_TO_IN) {

                            if (locationBuffer.size() >= minBufferSize) {
                                if (gpsBuffer.size() >= 4) {
                                    // Despite its name, this holds a count of gpsOnlyOnTime
                                    // entries, not an accuracy.
                                    val maxAccuracyIn5Sec = gpsBuffer.gpsOnlyOnTime.size

                                    if (maxAccuracyIn5Sec < 4) {
                                        newStatus = KMInOutStatus.UNKNOWN
                                    } else {
                                        if (it.accuracy <= goodAccuracyMeters) { //todo: it.accuracy -> 0인경우?
                                            newStatus = KMInOutStatus.OUTDOOR
                                        } else {
                                            newStatus = KMInOutStatus.UNKNOWN
                                        }
                                    }
                                } else {
                                    newStatus = KMInOutStatus.UNKNOWN
                                }
                            } else {
                                if (it.accuracy <= goodAccuracyMeters) { //todo: 0인경우?
                                    newStatus = KMInOutStatus.OUTDOOR
                                } else {
                                    newStatus = KMInOutStatus.UNKNOWN
                                }
                            }
                        } else { //gps 정상 + out_to_in 아닌경우..
                            // In the remaining states, a last gps accuracy of 25 or less is enough
                            // for OUTDOOR.
                            if (it.accuracy <= goodAccuracyMeters) { //todo: it.accuracy -> 0인경우?
                                newStatus = KMInOutStatus.OUTDOOR
                            } else {
                                newStatus = KMInOutStatus.UNKNOWN
                            }
                        }
                    }
                }
            }

            // newStatus >> 버퍼에 Add
            loc.provider?.let {
                val m = newStatus
                // Each entry is (fix time, provider, candidate); the decision handlers read the
                // last three entries' candidates.
                statusBuffer.refreshDataBuffer(pastTime)
                val triple = Triple(pastTime, it, m)

                when (it.equals("gps")) {
                    true -> { // GPS 일 때는 무조건 넣음.
                        statusBuffer.addToBuffer(triple)
                    }

                    else -> { // 실내일 때는 버퍼에 timeinteval이 1초 미만이면 schip.
                        // Indoor entries are thinned to about one per second against the latest
                        // entry of any provider. Example: latest at 10000, an indoor fix at 10900
                        // is skipped and one at 10950 is added.
                        if (pastTime - statusBuffer.getLatestTime() >= 950) {
                            statusBuffer.addToBuffer(triple)
                        }
                    }
                }
            }

            // decision logic!!
            when (currentStatus) {
                // Exactly one handler runs, chosen by the state before this fix, so the status
                // moves at most one step per fix.
                KMInOutStatus.OUTDOOR -> {
                    /**
                     * when status is OUTDOOR (OUTDOOR->?)
                     * then status changes from (newStatus)
                     */

                    decisionLogicWhenOutDoor(newStatus, loc)
                }
                KMInOutStatus.INDOOR -> {
                    /**
                     * when status is INDOOR (INDOOR->?)
                     * then status changes from (newStatus)
                     */
                    decisionLogicWhenInDoor(newStatus, loc)
                }
                KMInOutStatus.OUT_TO_IN -> {
                    decisionLogicWhenOutToIn(newStatus, loc)
                }
                KMInOutStatus.IN_TO_OUT -> {
                    decisionLogicWhenInToOut(newStatus, loc)
                }
                KMInOutStatus.UNKNOWN -> {
                    decisionLogicWhenUnknown(newStatus, loc)
                }
                else -> { }
            }

            // Only processed fixes reach this update, so dropped gps fixes do not hold off
            // initIfTooOld.
            lastUpdateTime = loc.measurementUpdateSystemTime

            when(loc.provider.equals("indoor")) {
                // This writes the resulting status into the caller's fix; the buffered copy from
                // above is a separate object.
                true -> { loc.indoorLocInfo?.let { it.inOutStatus = currentStatus } }
                else -> {}
            }

            // Must follow the decision step, because lastIndoorLoc is chosen from the new
            // currentStatus.
            updateLastLoc()
        }


        // An indoor fix that reports it is not indoors forces OUTDOOR whatever the buffers hold,
        // and checkInOut then returns false because preValidity is false.
        if (loc.provider.equals("indoor")) {
            loc.indoorLocInfo?.let {
                if (!it.isIndoor){
                    setOutdoorIfNot(loc)
                    updateLastLoc()
                }
            }
        }

        // Both conditions must hold: the fix says indoor and the smoothed state is INDOOR.
        return postCheckIndoorValidity(loc) && preValidity
    }

    /**
     * From INDOOR, a single OUTDOOR or UNKNOWN candidate starts IN_TO_OUT at once. For example, a
     * gps fix with accuracy 30 yields UNKNOWN and moves the state to IN_TO_OUT.
     */
    fun decisionLogicWhenInDoor(current: KMInOutStatus, loc: KMLocation) {
        val currTime = loc.measurementUpdateSystemTime
        when (current) {
            KMInOutStatus.OUTDOOR -> { // IN_DOOR > OUTDOOR 가능 /OUT_TO_IN 를 거치지 않으므로
                previousStatus = currentStatus
                lastStatusChangeTime = currTime
                currentStatus = KMInOutStatus.IN_TO_OUT
            }
            KMInOutStatus.INDOOR -> {
                currentStatus = KMInOutStatus.INDOOR
            }
            KMInOutStatus.UNKNOWN -> {
                previousStatus = currentStatus
                lastStatusChangeTime = currTime
                currentStatus = KMInOutStatus.IN_TO_OUT
            }
            else ->{}
        }
    }

    /**
     * OUTDOOR is confirmed only on a gps fix. A return to INDOOR needs the last three statusBuffer
     * candidates all INDOOR, and a null recent list keeps IN_TO_OUT.
     */
    fun decisionLogicWhenInToOut(current: KMInOutStatus, loc: KMLocation) {
        val currTime = loc.measurementUpdateSystemTime
        when (current) {
            KMInOutStatus.OUTDOOR -> {
                // 최종적으로 IN_TO_OUT > 최종 OUTDOOR로 바뀔 때 gps 에서의 outdoor 판단까지 완료되었을 경우에만 처리
                if (loc.provider.equals("gps")) {
                    previousStatus = currentStatus
                    lastStatusChangeTime =  currTime
                    currentStatus = KMInOutStatus.OUTDOOR
                } else {
                    currentStatus = KMInOutStatus.IN_TO_OUT
                }
            }
            KMInOutStatus.INDOOR -> {
                // IN_TO_OUT > 최종 INDOOR로 바뀔 때 3연속 indoor
                statusBuffer.getRecentList(3)?.let {
                    // Counts INDOOR candidates among the last three entries, so a single gps
                    // UNKNOWN among them blocks the return to INDOOR.
                    val c = it.count { x -> x.third == KMInOutStatus.INDOOR }
                    if (c == 3) {
                        // 3연속이면 INDOOR
                        previousStatus = currentStatus
                        lastStatusChangeTime = currTime
                        currentStatus = KMInOutStatus.INDOOR
                    } else {
                        currentStatus = KMInOutStatus.IN_TO_OUT
                    }
                } ?: run {
                    currentStatus = KMInOutStatus.IN_TO_OUT
                }
            }
            KMInOutStatus.UNKNOWN -> {
                /** when newStatus is UNKNOWN
                 * currentStatus maintain IN_TO_OUT
                 */
                currentStatus = KMInOutStatus.IN_TO_OUT
            }
            else -> {}
        }
    }

    /**
     * An INDOOR candidate becomes OUT_TO_IN only with three INDOOR entries in a row. If the recent
     * list is null, the status is left as OUTDOOR.
     */
    fun decisionLogicWhenOutDoor(current: KMInOutStatus, loc: KMLocation) {
        val currTime = loc.measurementUpdateSystemTime
        when (current) {
            KMInOutStatus.OUTDOOR -> {
                currentStatus = KMInOutStatus.OUTDOOR
            }
            KMInOutStatus.INDOOR -> {
                statusBuffer.getRecentList(3)?.let {
                    val c = it.count { x -> x.third == KMInOutStatus.INDOOR }
                    if (c == 3) {
                        // An indoor stream that began 60 s or more ago keeps OUTDOOR; an
                        // initLocTime of 0 means unset and skips this check.
                        if (locationBuffer.initLocTime > 0 && currTime - locationBuffer.initLocTime >= resetTimeoutMs) {
                            return
                        }
                        // INDOOR 3연속이면 OUT_TO_IN
                        previousStatus = currentStatus
                        lastStatusChangeTime = currTime
                        currentStatus = KMInOutStatus.OUT_TO_IN
                        outToInStartTime = currTime  // outToInStartTime 세팅
                    } else {
                        currentStatus = KMInOutStatus.OUTDOOR
                    }
                }
            }
            KMInOutStatus.UNKNOWN -> {
                if (loc.provider.equals("indoor")){

                    // Normal Mode에서 최근상태가 IN_TO_OUT 이고, 유예시간 내에 indoor 판단이 되면 즉시 IN_TO_OUT 으로 변환
                    if (previousStatus == KMInOutStatus.IN_TO_OUT) {
                        // Going back to IN_TO_OUT within 30 s of that change. Example: change at
                        // 100000 and now 120000 gives 20000, which is under 30000, so IN_TO_OUT.
                        if ((currTime - lastStatusChangeTime) < stateHoldMs) { //30초
                            previousStatus = currentStatus
                            lastStatusChangeTime = currTime
                            currentStatus = KMInOutStatus.IN_TO_OUT
                            return
                        }
                        if (locationBuffer.initLocTime > 0 && currTime - locationBuffer.initLocTime >= resetTimeoutMs) {
                            return
                        }
                        previousStatus = currentStatus
                        lastStatusChangeTime = currTime
                        currentStatus = KMInOutStatus.OUT_TO_IN
                        outToInStartTime = currTime  // outToInStartTime 세팅
                    } else {
                        // Outside that case, OUT_TO_IN waits while gps stays strong: at least 4
                        // gpsOnlyOnTime entries, max accuracy 15 or less, and fewer than 20 indoor
                        // fixes.
                        if (gpsBuffer.gpsOnlyOnTime.size >= 4) { // out_to_in에 밀려갈 조건이 되는데
                            if (gpsBuffer.maxAccuracy <= bufferAccuracyLimit && locationBuffer.size() < minBufferSize ) {  // 대기
                                return
                            }
                        }
                        previousStatus = currentStatus
                        lastStatusChangeTime = currTime
                        currentStatus = KMInOutStatus.OUT_TO_IN
                        outToInStartTime = currTime  // outToInStartTime 세팅
                    }

                } else {
                    // An UNKNOWN from a gps fix keeps OUTDOOR.
                    currentStatus = KMInOutStatus.OUTDOOR
                }
            }
            else -> {}
        }
    }

    /**
     * Each OUTDOOR candidate that is not three in a row resets outToInStartTime, restarting the
     * 15, 30 and 45 s clocks below.
     */
    fun decisionLogicWhenOutToIn(current: KMInOutStatus, loc: KMLocation) {

        // * not update for buffer: currentStatus..

        val currTime = loc.measurementUpdateSystemTime

        when (current) {
            KMInOutStatus.OUTDOOR -> {
                // statusBuffer 최근 3개가 모두 OUTDOOR일 때만 OUTDOOR로 판단 후 출력
                // 그 외일 때는 OUT_TO_IN 상태를 유지 (후에 UNKNOWN식으로 처리하여 유지하던지, indoor 상태로 인해 바뀌던지 하는 것을 기다림..)
                statusBuffer.getRecentList(3)?.let {
                    // Leaving to OUTDOOR needs the last three statusBuffer candidates all OUTDOOR.
                    val c = it.count { x -> x.third == KMInOutStatus.OUTDOOR }
                    if (c == 3) {
                        previousStatus = currentStatus
                        lastStatusChangeTime = currTime
                        currentStatus = KMInOutStatus.OUTDOOR

                    } else {
                        currentStatus = KMInOutStatus.OUT_TO_IN
                        outToInStartTime = currTime
                    }
                } ?: run {
                    currentStatus = KMInOutStatus.OUT_TO_IN
                    outToInStartTime = currTime
                }
            }
            KMInOutStatus.INDOOR -> {
                var entrance = Entrance()
                // Prefers the entrance remembered from the outdoor track; otherwise it runs a
                // weighted search from the newest gps and indoor fixes.
                entrance = if (nearestEntrance.x != 0.0) {
                    nearestEntrance // 이놈이 최선
                } else {
                    findNearestEntranceKatec(gpsBuffer.lastLoc, locationBuffer.lastLoc)
                }

                // Forces INDOOR once an INDOOR candidate arrives more than 45 s after
                // outToInStartTime. Example: start at 100000 and now 146000 gives 46000, which is
                // over 45000.
                if (currTime - outToInStartTime > indoorForceMs) { // 45초
                    previousStatus = currentStatus
                    lastStatusChangeTime = currTime
                    currentStatus = KMInOutStatus.INDOOR
                    return
                }

                // OUT_TO_IN에서의 처리..
                // 1. Phase 판단에 기반하여 INDOOR 처리
                if (loc.provider.equals("indoor") && outToInStartTime > 0 && (currTime - outToInStartTime) > indoorPhaseDelayMs)  {
                    // An indoor fix only gets here with preValidity true, which requires a
                    // non-null indoorLocInfo, so the !! calls hold.
                    val locPhase = loc.indoorLocInfo!!.phase
                    val locVelocity = loc.indoorLocInfo!!.velocity

                    if (locPhase >= 3 && locVelocity > 0.0) {
                        previousStatus = currentStatus
                        lastStatusChangeTime = currTime
                        currentStatus = KMInOutStatus.INDOOR
                        return
                    }
                }

                // 2. Entrance가 유효할 때 이용하여 처리 : 5초 중 2개 이상
                if (loc.provider.equals("indoor") && outToInStartTime > 0 && (currTime - outToInStartTime > outToInDelayMs) && entrance.x != 0.0) { //outToInStartTime > 0 한번더 검토 필요할듯
                    loc.indoorLocInfo?.let {
                        val lastLoc = locationBuffer.lastLoc
                        if (it.floorDisplayName != "B0") {
                            if (lastLoc != null) {
                                val nearCount =
                                    locationBuffer.getNearLocList(entrance.x , entrance.y , nearRadiusMeters).size
                                if (nearCount >= 2) {
                                    previousStatus = currentStatus
                                    lastStatusChangeTime = currTime
                                    currentStatus = KMInOutStatus.INDOOR
                                } else {
                                    currentStatus = KMInOutStatus.OUT_TO_IN
                                }
                            }
                        }
                    }
                    return
                }

                // curr OUT_TO_IN 유지
                currentStatus = KMInOutStatus.OUT_TO_IN
            }
            KMInOutStatus.UNKNOWN -> {
                currentStatus = KMInOutStatus.OUT_TO_IN
            }
            else -> {}
        }
    }

    /**
     * From UNKNOWN, OUTDOOR or INDOOR is adopted directly from one candidate with no intermediate
     * state; an UNKNOWN candidate leaves it unchanged.
     */
    fun decisionLogicWhenUnknown(current: KMInOutStatus, loc: KMLocation) {
        val currTime = loc.measurementUpdateSystemTime
        when (current) {
            KMInOutStatus.OUTDOOR -> {
                previousStatus = currentStatus
                lastStatusChangeTime = currTime
                currentStatus = KMInOutStatus.OUTDOOR
            }
            KMInOutStatus.INDOOR -> {
                previousStatus = currentStatus
                lastStatusChangeTime = currTime
                currentStatus = KMInOutStatus.INDOOR
            }
            KMInOutStatus.UNKNOWN -> {
                currentStatus = KMInOutStatus.UNKNOWN
            }
            else -> {}
        }
    }

    /**
     * Measures to the entrance's xEnter/yEnter, not x/y, and only entrances under 50 away count. A
     * result whose x is 0.0 counts as none found, which keeps the previous nearestEntrance.
     */
    fun findEntrance(gpsLoc: KMLocation) {
        var tmpEntrance = Entrance()

        val gpsLoc2D = KMLocation2D(gpsLoc)

        entrances?.let {
            var minDis = Double.MAX_VALUE

            for (entrance in it) {
                val dis = gpsLoc2D.distance2DTo(entrance.xEnter, entrance.yEnter)
                if (dis <  minDis && dis < entranceMaxDistance ) {
                    minDis = dis
                    tmpEntrance = entrance
                }
            }
        }

        // 범위 안에 입구가 없으면 이전 입구를 유지
        if (tmpEntrance.x == 0.0) {
            return
        }
        nearestEntrance = tmpEntrance
    }

    /**
     * Copies the gps fix and overwrites its position and bearing with the nearest entrance. The
     * KATECToWGS84 result's y becomes latitude and its x becomes longitude. With no entrances, the
     * default Entrance values are converted.
     */
    fun findNearestEntrance(gpsLoc: KMLocation, indoorLoc: KMLocation?) : KMLocation {
        val tmpEntrance = findNearestEntranceKatec(gpsLoc, indoorLoc)

        return KMLocation(gpsLoc).apply {
            val katecToWgs = KNKATEC.KATECToWGS84(
                tmpEntrance.x,
                tmpEntrance.y
            )

            latitude = katecToWgs.y
            longitude = katecToWgs.x
            bearing = tmpEntrance.bearing
        }
    }

    /**
     * With both fixes, the distance is 0.3 × gps distance + 0.7 × indoor distance; for example, 20
     * and 10 give 6 + 7 = 13. Unlike findEntrance, there is no distance limit. With both fixes
     * null, every distance stays at MAX_VALUE and the default Entrance is returned.
     */
    fun findNearestEntranceKatec(gpsLoc: KMLocation?, indoorLoc: KMLocation?): Entrance {
        var tmpEntrance = Entrance()

        val gpsLoc2D = gpsLoc?.let { KMLocation2D(it) }
        val indoorLoc2D = indoorLoc?.let { KMLocation2D(it) }

        entrances?.let {
            var minDis = Double.MAX_VALUE

            for (entrance in it) {
                var dis = Double.MAX_VALUE
                if (gpsLoc2D != null && indoorLoc2D != null) {
                    dis = ( (gpsLoc2D.distance2DTo(entrance.x, entrance.y)) * 0.3 ) +
                            ( (indoorLoc2D.distance2DTo(entrance.x, entrance.y)) * 0.7 )
                } else if (gpsLoc2D != null) {
                    dis = gpsLoc2D.distance2DTo(entrance.x, entrance.y)
                } else if (indoorLoc2D != null) {
                    dis = indoorLoc2D.distance2DTo(entrance.x, entrance.y)
                }

                if (dis < minDis) {
                    minDis = dis
                    tmpEntrance = entrance
                }
            }
        }

        return tmpEntrance
    }

    // TODO: indoor Factory(LibraryIndoorImpl) 안으로? Filter 내부로 들어가는게 맞는 듯.
    fun getLastLocIndoor(currentTime: Long): KMLocation? {
        // The age is measured against the caller's time, not the last fix. Example: stored at
        // 50000 and asked at 81000 gives 31000, which is over 30000, so it is cleared until
        // updateLastLoc sets it again.
        lastIndoorLoc?.let {
            if (currentTime - it.measurementUpdateSystemTime > indoorLocTimeoutMs) { // 30초의 여유..
                lastIndoorLoc = null
            }
        }
        return lastIndoorLoc
    }

    /**
     * Chooses what lastIndoorLoc exposes for the current state, then stamps it with the status and
     * tags its parking zone.
     */
    fun updateLastLoc() {
        when (currentStatus) {
            KMInOutStatus.OUTDOOR -> {
                // Clearing initLocTime here means the indoor stream's age restarts after every
                // OUTDOOR fix.
                locationBuffer.initLocTime = 0
                lastIndoorLoc = null
            }
            KMInOutStatus.INDOOR -> {
                //TODO: IN_TO_OUT -> INDOOR로 변경된 경우, 유지시간 내엔 outdoor location 반환
                locationBuffer.lastLoc?.let {
                    if ((previousStatus == KMInOutStatus.IN_TO_OUT) &&
                        (it.measurementUpdateSystemTime - lastStatusChangeTime < stateHoldMs)) {
                        // skip...
                    } else {
                        lastIndoorLoc = KMLocation(it)
                    }
                }
            }
            KMInOutStatus.OUT_TO_IN -> {
                // While OUT_TO_IN, a copy of the newest indoor fix is exposed with floor "B2" and
                // isValid false.
                locationBuffer.lastLoc?.let {
                    lastIndoorLoc = KMLocation(it)

                    lastIndoorLoc?.indoorLocInfo?.let { info ->
                        info.floorDisplayName = "B2"
                    }

                    // OUT_TO_IN 에서는 valid는 false로 처리한다.
                    lastIndoorLoc?.isValid = false
                }
            }
            KMInOutStatus.IN_TO_OUT -> {
                // Healthy gps, or an IN_TO_OUT reached from OUTDOOR, clears the value. Otherwise
                // it is replaced only when already non-null, so once cleared it stays null through
                // IN_TO_OUT. This branch assigns the buffered object itself, without a copy.
                when (gpsBuffer.size() >= 3 && gpsBuffer.isGpsBufferHealthy()) { //3건 정합 + HDOP10이하
                    true -> lastIndoorLoc = null
                    else -> {
                        when (previousStatus) {
                            KMInOutStatus.OUTDOOR -> lastIndoorLoc = null
                            else -> if (lastIndoorLoc != null) { lastIndoorLoc = locationBuffer.lastLoc }
                        }
                    }
                }
            }
            // UNKNOWN exposes nothing.
            KMInOutStatus.UNKNOWN -> { lastIndoorLoc = null }
            else -> { }
        }

        // The exposed location always carries the current status, and a floor of "B0" is rewritten
        // to "B2".
        lastIndoorLoc?.let {
            it.indoorLocInfo?.let {info ->
                info.inOutStatus = currentStatus
                if (info.floorDisplayName == "B0") {
                    info.floorDisplayName = "B2"
                }
            }
        }

        // Tags parkingZone with a zone on the same floor whose polygon contains the location in
        // KATEC coordinates; when several match, the last one wins. The gps case takes the floor
        // from locationBuffer's newest fix.
        lastIndoorLoc?.provider?.let {
            when (it) {
                "indoor" -> { lastIndoorLoc!!.indoorLocInfo?.apply{
                    indoorZones?.forEach { zone ->
                        val coordinates = zone.coordinates
                        if (floorDisplayName == zone.floor) {
                            // coordinates!! requires every zone on the matching floor to have
                            // coordinates.
                            val point = KNKATEC.WGS84ToKATEC(lastIndoorLoc!!.longitude, lastIndoorLoc!!.latitude)

                            val pointCoordinates: ArrayList<PointD> = ArrayList<PointD>()
                            coordinates!!.forEach {
                                pointCoordinates.add(PointD(it.x, it.y))
                            }

                            if (PolygonDetector.isPointInsidePolygon(point, pointCoordinates)) {
                                parkingZone = zone.name
                            }
                        }
                    }
                } }
                "gps" -> {
                    indoorZones?.forEach { zone ->
                        val coordinates = zone.coordinates
                        locationBuffer.lastLoc?.let { lastLoc ->
                            lastLoc.indoorLocInfo?.let {
                                if (it.floorDisplayName == zone.floor) {
                                    val point = KNKATEC.WGS84ToKATEC((lastIndoorLoc!!.longitude) ,(lastIndoorLoc!!.latitude))

                                    val pointCoordinates: ArrayList<PointD> = ArrayList<PointD>()
                                    coordinates!!.forEach {
                                        pointCoordinates.add(PointD(it.x, it.y))
                                    }

                                    if (PolygonDetector.isPointInsidePolygon(point, pointCoordinates)) {
                                        lastIndoorLoc!!.indoorLocInfo?.parkingZone = zone.name
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses abs, so a jump backwards in time also resets. Example: last at 100000 and now 170000
     * gives 70000, which is over 60000, so a reset. Buffers, nearestEntrance and initLocTime are
     * not touched here.
     */
    fun initIfTooOld(currTime: Long) {
        if (lastUpdateTime > 0) {
            if (abs(currTime - lastUpdateTime) > resetTimeoutMs) {
                newStatus = KMInOutStatus.UNKNOWN
                previousStatus = KMInOutStatus.UNKNOWN
                currentStatus = KMInOutStatus.UNKNOWN

                lastUpdateTime = 0L
                lastStatusChangeTime = 0L
                outToInStartTime = -1L
                lastIndoorLoc = null
                lastBearing = -370f
                lastBearingTime = 0L
            }
        }
    }

    /**
     * The when has no else branch, so adding a KMInOutStatus constant stops this from compiling
     * until a code is assigned.
     */
    fun inOutToCode(inOutCode: KMInOutStatus): Int {
        return when (inOutCode) {
            KMInOutStatus.INDOOR -> 1
            KMInOutStatus.OUTDOOR -> 0
            KMInOutStatus.OUT_TO_IN -> 2
            KMInOutStatus.IN_TO_OUT -> 3
            KMInOutStatus.UNKNOWN -> -1
        }
    }

    /**
     * Does nothing when already OUTDOOR. Otherwise the status change time is set here, so the 50 s
     * outdoorHoldMs then applies before indoor-only fixes can yield INDOOR.
     */
    fun setOutdoorIfNot(loc: KMLocation) {
        if (currentStatus != KMInOutStatus.OUTDOOR) {
            previousStatus = currentStatus
            lastStatusChangeTime = loc.measurementUpdateSystemTime
            currentStatus = KMInOutStatus.OUTDOOR
            lastUpdateTime = loc.measurementUpdateSystemTime
            newStatus = KMInOutStatus.OUTDOOR
        }
    }
}
