package com.brisavik.location.library.datalayer.repository.location.utils.buffers

import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D

// Location을 저장하는 버퍼

////////////////////////////////////////////////////////////////////////////////
//
// locationBuffer 클래스
//
////////////////////////////////////////////////////////////////////////////////
internal class LocationsBuffer(time: Int) {

    /**
     * Hard cap. At this size the oldest entry is evicted before each add.
     */
    private val maxSize = 100000

    val buffer = ArrayList<KMLocation>()
    private var maxAgeMs = 5000    // Location을 보관하는 시간

    var lastLoc : KMLocation? = null
    var initLocTime = 0L               // 초기 위치를 수신한 시간

    init {
        maxAgeMs = time
    }

    // Location을 버퍼에 저장
    // 최대 저장 갯수를 넘으면 처음 들어온 데이터를 삭제
    fun addToBuffer(loc: KMLocation) {
        if (buffer.size >= maxSize) {
            buffer.removeFirst()
        }
        buffer.add(loc)
        // lastLoc is a new KMLocation built from loc, not the buffered instance. clear() leaves it
        // and initLocTime untouched.
        lastLoc = KMLocation(loc)
    }

    // 버퍼에 있는 Location 객체를 삭제
    fun clear() {
        buffer.clear()
    }

    fun size(): Int {
        return buffer.size
    }

    // GPS가 초당 1회로 들어오었는지 확인
    val gpsOnlyOnTime: MutableList<KMLocation>
        get() {
            val res = mutableListOf<KMLocation>()
            for (i in buffer) {
                // Keeps fixes within 2 ms of a whole second. For example, 12001 and 11998 pass,
                // 12500 does not.
                if ((i.latestMeasuredTime % 1000 <= 2) || (i.latestMeasuredTime % 1000 >= 998)) {
                    res.add(i)
                }
            }
            return res
        }

    // 마지막 버퍼의 인덱스
    val lastIndex: Int
        get() = buffer.lastIndex

    // GPS의 최대 accuracy를 계산
    val maxAccuracy: Float
        get() {
            // An empty buffer yields Float.MAX_VALUE, so "no data" reads as the worst accuracy.
            var res = Float.MAX_VALUE

            val maxValue = buffer.maxOfOrNull { it.accuracy }
            if (maxValue != null) {
                res = maxValue
            }
            return res
        }

    // 일정 시간 이상 지난 경우 삭제
    fun refreshDataBuffer(msTime: Long): Boolean {
        // Age is taken from measurementUpdateSystemTime. An entry exactly maxAgeMs old is kept.
        // The result is always true.
        for (index in buffer.size - 1 downTo 0) {

            if (msTime - buffer[index].measurementUpdateSystemTime > maxAgeMs) {
                buffer.removeAt(index)
            }

        }
        return true
    }

    // 특정 거리내 Location 반환
    fun getNearLocList(tx: Double, ty: Double, distThr: Int): List<KMLocation> {
        var res: MutableList<KMLocation> = mutableListOf()

        if (buffer.size >= 1) {
            for (i in buffer) {
                // Distance is in the plane units of KMLocation2D, and the comparison is strict.
                val dis = KMLocation2D(i).distance2DTo(tx, ty)
                if (dis < distThr) res.add(i)
            }
        }
        return res
    }

    // 최근 3개에 대한 GPS accuracy 최대를 반환
    val maxAccuracyLastThreeGps: Float
        get() {
            var res = Float.MAX_VALUE
            if (buffer.size >= 3) {
                val subList =
                    buffer.subList(buffer.size - 3, buffer.size)

                val maxValue = subList.maxOfOrNull { it.accuracy }
                if (maxValue != null) {
                    res = maxValue
                }
            }
            return res
        }


    // 제일 오래된 값의 시간
    fun getTimeOfFirst() :Long {
        // Returns 0 for an empty buffer. Otherwise it returns the front entry, the oldest one
        // added.
        if (buffer.size == 0) return 0L
        return buffer[0].measurementUpdateSystemTime
    }

    // GPS bearing 값의 변화가 있는지 확인
    fun isGpsBearingAccHealthy():Boolean {
        if (buffer.size >= 3) {
            // With three or more entries the max and min exist. Any bearing spread at all counts
            // as healthy.
            val maxLoc = buffer.map{it -> it.bearing}.maxOrNull()
            val minLoc = buffer.map{it -> it.bearing}.minOrNull()

            if (maxLoc!! - minLoc!! != 0.0f) return true
        }
        return false
    }

    // 버퍼 내 위도 값의 변화가 있는지 확인
    fun isGpsBufferHealthy():Boolean {
        if (buffer.size >= 3) {
            val maxLoc = buffer.map{it -> it.latitude}.maxOrNull()
            val minLoc = buffer.map{it -> it.latitude}.minOrNull()

            if (maxLoc!! - minLoc!! != 0.0) return true
        }
        return false
    }

    /**
     * Same eviction as the other overload, but the 2D instance itself goes into the buffer.
     */
    fun addToBuffer(loc: KMLocation2D) {
        if (buffer.size >= maxSize) {
            buffer.removeFirst()
        }
        buffer.add(loc)
        lastLoc = KMLocation(loc)
    }
}
