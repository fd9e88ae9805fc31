/*
 * Keeps a list of (time, text, in/out status) entries that callers append, trim by age, and read
 * from the tail.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.buffers

import com.brisavik.location.library.api.KMLocation.KMInOutStatus

// in/out 관련 상태값 저장용 버퍼

internal class InOutStatusBuffer(tw: Int) {
    private val timeWindow = tw


    private val statusList = mutableListOf<kotlin.Triple<Long, String, KMInOutStatus>>()

    fun addToBuffer(status: kotlin.Triple<Long, String, KMInOutStatus>) {
        statusList.add(status)
    }


    fun getLatestTime(): Long {
        return if(statusList.size == 0) {
            0L
        } else statusList[statusList.size - 1].first
    }

    /**
     * Returns a view of the last num entries, backed by the list, or null if there are fewer; for
     * example, 5 entries with num 3 gives indices 2 to 4.
     */
    fun getRecentList(num: Int): MutableList<kotlin.Triple<Long, String, KMInOutStatus>>? {
        return if (statusList.size >= num) {
            statusList.subList(statusList.size - num, statusList.size )
        } else null
    }

    // 시간이 오래된 데이터를 삭제한다
    fun refreshDataBuffer(msTime: Long) {
        if (statusList.size > 0) {
            // Walks backwards so removeAt never shifts an unvisited index. An entry exactly
            // timeWindow ms old is kept.
            for (i in statusList.size - 1 downTo 0) {
                if (msTime - statusList[i].first > timeWindow) {
                    statusList.removeAt(i)
                }
            }
        }
    }
}
