/*
 * Records, per query type, which step a query for a level and key has reached, so callers can tell
 * whether work is already underway or finished. Four concurrent maps each hold a step plus a
 * timestamp one minute after the put. Parking and unknown types have no map, so calls for them do
 * nothing or report false. An entry is removed only once it is DONE, unless removal is forced.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import java.util.concurrent.ConcurrentHashMap

object KNQueryFilter {
    enum class QueryType {
        GEO, TEXT, TRAFFIC, TEXTURE, PARKING, UNKNOWN
    }

    enum class QueryStep {
        DB_READ, REQUEST, DONE
    }

    internal val geoCache = ConcurrentHashMap<String, Pair<QueryStep, Long>>()
    internal val textCache = ConcurrentHashMap<String, Pair<QueryStep, Long>>()
    internal val trafficCache = ConcurrentHashMap<String, Pair<QueryStep, Long>>()
    internal val textureCache = ConcurrentHashMap<String, Pair<QueryStep, Long>>()

    /**
     * Returns true when the stored step is in the given list or is already DONE, and false when
     * there is no entry or no map. Example: a stored REQUEST checked against [DB_READ] gives
     * false.
     */
    fun containsStep(queryType: QueryType, level: Int, key: String, step: List<QueryStep>): Boolean {
        val cache = cacheOf(queryType)
        cache?.get(jobKey(level, key))?.let { (current, _) ->
            return step.contains(current) || current == QueryStep.DONE
        }
        return false
    }

    fun putStep(queryType: QueryType, level: Int, key: String, step: QueryStep) {
        // Overwrites any earlier step for the same level and key.
        cacheOf(queryType)?.put(jobKey(level, key), step to System.currentTimeMillis() + 1000L * 60L)
    }

    fun putStepTimed(queryType: QueryType, level: Int, key: String, step: QueryStep) {
        cacheOf(queryType)?.put(jobKey(level, key), step to System.currentTimeMillis() + 1000L * 60L)
    }

    fun remove(queryType: QueryType, level: Int, key: String, force: Boolean = false) {
        if (cacheOf(queryType)?.get(jobKey(level, key))?.first == QueryStep.DONE || force) {
            cacheOf(queryType)?.remove(jobKey(level, key))
        }
    }

    private fun jobKey(level: Int, key: String): String {
        // Level 3 and key "abc" give "3_abc"; intern makes equal keys share one String instance.
        return (level.toString() + "_" + key).intern()
    }

    private fun cacheOf(type: QueryType): ConcurrentHashMap<String, Pair<QueryStep, Long>>? {
        return when (type) {
            QueryType.GEO -> geoCache
            QueryType.TEXT -> textCache
            QueryType.TRAFFIC -> trafficCache
            QueryType.TEXTURE -> textureCache
            QueryType.PARKING -> null  //parking query filter 없음
            QueryType.UNKNOWN -> null
        }
    }

    /**
     * Ids 2 and 3 map to TEXTURE and TRAFFIC, the reverse of the enum order; any id outside 0 to 4
     * gives UNKNOWN.
     */
    fun queryTypeOf(typeId: Int): QueryType {
        return when (typeId) {
            0 -> QueryType.GEO
            1 -> QueryType.TEXT
            2 -> QueryType.TEXTURE
            3 -> QueryType.TRAFFIC
            4 -> QueryType.PARKING //parking query filter 없음
            else -> QueryType.UNKNOWN
        }
    }
}
