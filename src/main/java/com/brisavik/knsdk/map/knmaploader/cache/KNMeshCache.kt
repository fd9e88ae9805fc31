/*
 * Keeps values of type V in sixteen entry-counted LRU caches, one for each KNMeshCacheType, and
 * picks the cache from a string key. The key's first digit selects the main, sub, auto or auto-sub
 * group and day or night, a 9 in its second position selects the extra variant, and the digits
 * after that form the Int code used as the LRU key. putEntry and getEntry share this routing.
 * putEntry also records the key string under its code and type in entriesByCode, and may mark the
 * query step DONE. When an LRU evicts, its entryRemoved override reads that record, reports the
 * key string through onEvict and drops the record; with nightMode set, the night caches hold one
 * entry and main- and sub-level night keys go to the day caches.
 */
package com.brisavik.knsdk.map.knmaploader.cache

import androidx.collection.LruCache
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.absoluteValue

/**
 * 맵 메쉬 관리를 위한 메쉬 캐시 클래스
 * Main/Sub 레벨에서 Day/Night 모드별로 캐시를 관리합니다.
 * @param size 각 캐시 타입의 최대 저장 개수
 * @param extraSlots Sub 레벨 주간 캐시의 최대 저장 개수
 * @param nightMode 야간 모드 활성화 여부에 따라 Night 캐시 공간 할당 결정
 * @param onEvict 캐시 항목 제거 시 실행될 콜백 (메쉬 이름과 캐시 타입 전달)
 */
class KNMeshCache<V : Any>(
    size: Int,
    private val extraSlots: Int,
    private val nightMode: Boolean,
    onEvict: ((cacheType: KNMeshCacheType, meshName: String) -> Unit)?
) {
    /** 메쉬 코드별 캐시된 메쉬 이름 매핑 (code -> {cacheType -> meshName}) */
    private val entriesByCode = ConcurrentHashMap<Int, ConcurrentHashMap<KNMeshCacheType, String>>()

    /**
     * 캐시 타입 열거형
     * Main/Sub 레벨, Day/Night 모드, Extra 여부에 따라 분류됩니다.
     */
    enum class KNMeshCacheType(val value: Int) {
        /** 기본 캐시 타입 */
        MAIN_DAY(1),            //주행정보 Day 캐시
        MAIN_NIGHT(3),          //주행정보 Night 캐시
        AUTO_DAY(5),            //자동줌세팅값 Day 캐시
        AUTO_NIGHT(7),          //자동줌세팅값 Night 캐시
        AUTO_SUB_DAY(8),        //자동줌 Sub Day 캐시
        AUTO_SUB_NIGHT(9),      //자동줌 Sub Night 캐시
        SUB_DAY(2),             //서브 레벨 Day 캐시
        SUB_NIGHT(4),           //서브 레벨 Night 캐시

        /** 보조 캐시 타입 */
        EXTRA_MAIN_DAY(10),       //주행정보 Extra 캐시
        EXTRA_SUB_DAY(21),        //서브 레벨 Day Extra 캐시
        EXTRA_MAIN_NIGHT(31),     //주행정보 Extra 캐시
        EXTRA_SUB_NIGHT(41),      //서브 레벨 Night Extra 캐시
        EXTRA_AUTO_DAY(51),       //자동줌 Day Extra 캐시
        EXTRA_AUTO_NIGHT(71),     //자동줌 Night Extra 캐시
        EXTRA_AUTO_SUB_DAY(81),   //자동줌 Sub Day Extra 캐시
        EXTRA_AUTO_SUB_NIGHT(91) //자동줌 Sub Night Extra 캐시
    }

    /** 메인 레벨 주간 모드 캐시 */
    private val mainDayCache = MainDayCache(size, this, onEvict)
    /** 서브 레벨 주간 모드 캐시 */
    private val subDayCache = SubDayCache(extraSlots, this, onEvict)
    /** 메인 레벨 야간 모드 캐시 */
    private val mainNightCache = MainNightCache(if (nightMode) 1 else size, this, onEvict)
    /** 서브 레벨 야간 모드 캐시 */
    private val subNightCache = SubNightCache(if (nightMode) 1 else size, this, onEvict)

    /** 자동줌세팅값 주간 모드 캐시 */
    private val autoDayCache = AutoDayCache(size, this, onEvict)
    /** 자동줌세팅값 야간 모드 캐시 */
    private val autoNightCache = AutoNightCache(if (nightMode) 1 else size, this, onEvict)
    /** 서브 레벨 자동줌 세팅값 주간 모드 캐시 */
    private val autoSubDayCache = AutoSubDayCache(size, this, onEvict)
    /** 서브 레벨 자동줌 세팅값 야간 모드 캐시 */
    private val autoSubNightCache = AutoSubNightCache(if (nightMode) 1 else size, this, onEvict)

    /** 메인 레벨 보조 주간 모드 캐시 */
    private val extraMainDayCache = ExtraMainDayCache(size, this, onEvict)
    /** 메인 레벨 보조 야간 모드 캐시 */
    private val extraMainNightCache = ExtraMainNightCache(if (nightMode) 1 else size, this, onEvict)
    /** 서브 레벨 보조 주간 모드 캐시 */
    private val extraSubDayCache = ExtraSubDayCache(extraSlots, this, onEvict)
    /** 서브 레벨 보조 야간 모드 캐시 */
    private val extraSubNightCache = ExtraSubNightCache(if (nightMode) 1 else size, this, onEvict)

    /** 자동줌세팅값 보조 Day 캐시 */
    private val extraAutoDayCache = ExtraAutoDayCache(size, this, onEvict)
    /** 자동줌세팅값 보조 Night 모드 캐시 */
    private val extraAutoNightCache = ExtraAutoNightCache(if (nightMode) 1 else size, this, onEvict)
    /** 서브 레벨 보조 자동줌 세팅값 주간 모드 캐시 */
    private val extraAutoSubDayCache = ExtraAutoSubDayCache(size, this, onEvict)
    /** 서브 레벨 보조 자동줌 세팅값 야간 모드 캐시 */
    private val extraAutoNightSecondaryCache = ExtraAutoNightSecondaryCache(if (nightMode) 1 else size, this, onEvict)

    /**
     * 메쉬 데이터를 캐시에 저장합니다.
     * @param key 메쉬 키
     * @param value 메쉬 데이터
     * @param queryType 쿼리 타입
     * @param isDone 쿼리 완료 여부
     * @return 저장 성공 여부
     */
    fun putEntry(level: Int, key: String, value: V, queryType: KNQueryFilter.QueryType, isDone: Boolean): Boolean {
        // The key must have at least two characters. The first character is parsed as the group
        // digit and everything from index 2 on as the Int code, so "13123" gives 1 to 123. Both
        // parts go through toInt, which throws NumberFormatException if a part is not a number.
        val split = if (key.length < 2) -1 to -1
                    else key.substring(0,1).toInt().absoluteValue to key.substring(2,key.length).toInt()
        // Only a key shorter than two characters gets here; it returns false without touching any
        // cache or the query filter.
        if(split.first < 0) return false
        // The second character is the extra flag. In "19123" it is 9, so the value goes to an
        // EXTRA_* cache, while "13123" (digit 3) goes to the plain one; any digit other than 9
        // counts as plain.
        val last = key.substring(1, 2).toInt()
        val extra = last == 9

        // This choice must match the cache picked by the second when below. Each cache's
        // entryRemoved looks up the recorded name under its own fixed type, so if the two
        // disagree, evictions find no name and onEvict is skipped.
        val cacheType: KNMeshCacheType = when {
            // Leading digit 1: "13123" records MAIN_DAY and "19123" records EXTRA_MAIN_DAY.
            split.first == KNMeshCacheType.MAIN_DAY.value ->
                if (extra) KNMeshCacheType.EXTRA_MAIN_DAY else KNMeshCacheType.MAIN_DAY

            // Leading digit 3: with nightMode set the key is recorded as a main day type, matching
            // the branch below that stores it in the main day caches.
            split.first == KNMeshCacheType.MAIN_NIGHT.value -> {
                if (nightMode) { if (extra) KNMeshCacheType.EXTRA_MAIN_DAY else KNMeshCacheType.MAIN_DAY }
                else { if (extra) KNMeshCacheType.EXTRA_MAIN_NIGHT else KNMeshCacheType.MAIN_NIGHT }
            }

            // Digits 5, 7, 8 and 9 map straight to their own auto types with no nightMode
            // redirect; in night mode only the capacity of their night caches changes, to one
            // entry.
            split.first == KNMeshCacheType.AUTO_DAY.value ->
                if (extra) KNMeshCacheType.EXTRA_AUTO_DAY else KNMeshCacheType.AUTO_DAY

            split.first == KNMeshCacheType.AUTO_NIGHT.value ->
                if (extra) KNMeshCacheType.EXTRA_AUTO_NIGHT else KNMeshCacheType.AUTO_NIGHT

            split.first == KNMeshCacheType.AUTO_SUB_DAY.value ->
                if (extra) KNMeshCacheType.EXTRA_AUTO_SUB_DAY else KNMeshCacheType.AUTO_SUB_DAY

            split.first == KNMeshCacheType.AUTO_SUB_NIGHT.value ->
                if (extra) KNMeshCacheType.EXTRA_AUTO_SUB_NIGHT else KNMeshCacheType.AUTO_SUB_NIGHT

            // Digit 2 is the sub-level day group, stored in caches sized by extraSlots.
            split.first == KNMeshCacheType.SUB_DAY.value ->
                if(extra) KNMeshCacheType.EXTRA_SUB_DAY else KNMeshCacheType.SUB_DAY

            else -> {
                // Every remaining leading digit (0, 4 and 6) lands here and is treated as
                // sub-level night, or as sub-level day when nightMode is set.
                if(nightMode) { if(extra) KNMeshCacheType.EXTRA_SUB_DAY else KNMeshCacheType.SUB_DAY }
                else { if(extra) KNMeshCacheType.EXTRA_SUB_NIGHT else KNMeshCacheType.SUB_NIGHT }
            }
        }

        // Creates the per-code map before the value is stored, so the name is on record if this
        // entry is evicted later. One inner map holds the names for the same code across all cache
        // types.
        entriesByCode.getOrPut(split.second) { ConcurrentHashMap() }
        // When the caller has not yet marked the query finished, the key's step for this queryType
        // and level is recorded as DONE before the value is cached.
        if (isDone.not()) MapCacheService.queryFilter.putStepTimed(queryType, level, key, KNQueryFilter.QueryStep.DONE)
        // Records or overwrites the key string for this code and type. Putting "13123" and then
        // "10123" leaves "10123" as the name, since both share code 123 and type MAIN_DAY.
        entriesByCode[split.second]?.put(cacheType, key)

        // Routes the value to the LRU whose type was recorded above. LruCache.put may evict that
        // cache's least recently used code, which runs the matching entryRemoved and onEvict on
        // the calling thread.
        when {
            // Taken whenever the leading digit is 1, whatever extraSlots is.
            split.first == KNMeshCacheType.MAIN_DAY.value || (split.first == KNMeshCacheType.MAIN_DAY.value && extraSlots > 0) -> {
                if(extra) extraMainDayCache.put(split.second, value) else mainDayCache.put(split.second, value)
            }
            // In night mode both main night caches are bypassed, so a digit-3 key shares the main
            // day caches with digit-1 keys. "33123" and "13123" then replace each other under code
            // 123.
            split.first == KNMeshCacheType.MAIN_NIGHT.value || (split.first == KNMeshCacheType.MAIN_NIGHT.value && extraSlots > 0) -> {
                if(nightMode) { if(extra) extraMainDayCache.put(split.second, value) else mainDayCache.put(split.second, value) }
                else { if(extra) extraMainNightCache.put(split.second, value) else mainNightCache.put(split.second, value) }
            }
            // The auto groups go to the same cache in both modes.
            split.first == KNMeshCacheType.AUTO_DAY.value ->
                if(extra) extraAutoDayCache.put(split.second, value) else autoDayCache.put(split.second, value)

            split.first == KNMeshCacheType.AUTO_NIGHT.value ->
                if(extra) extraAutoNightCache.put(split.second, value) else autoNightCache.put(split.second, value)

            split.first == KNMeshCacheType.AUTO_SUB_DAY.value ->
                if(extra) extraAutoSubDayCache.put(split.second, value) else autoSubDayCache.put(split.second, value)

            // Extra values here go to extraAutoNightSecondaryCache, whose evictions report
            // EXTRA_AUTO_SUB_NIGHT, the type recorded above for these keys.
            split.first == KNMeshCacheType.AUTO_SUB_NIGHT.value ->
                if(extra) extraAutoNightSecondaryCache.put(split.second, value) else autoSubNightCache.put(split.second, value)

            // The plain and extra sub day caches are sized by extraSlots rather than size.
            split.first == KNMeshCacheType.SUB_DAY.value ->
                if(extra) extraSubDayCache.put(split.second, value) else subDayCache.put(split.second, value)

            else -> {
                // Uses the same nightMode redirect as the sub-level branch of the type choice
                // above.
                if(nightMode) { if(extra) extraSubDayCache.put(split.second, value) else subDayCache.put(split.second, value) }
                else { if(extra) extraSubNightCache.put(split.second, value) else subNightCache.put(split.second, value) }
            }
        }
        // Every key that passed the length check returns true; LruCache.put gives no failure
        // result to pass on.
        return true
    }

    /**
     * 캐시에서 메쉬 데이터를 조회합니다.
     * @param key 메쉬 이름
     * @return 메쉬 데이터, 없으면 null
     */
    fun getEntry(key: String): V? {
        // The parsing matches putEntry, so a key reads from the cache it was written to. Only the
        // group digit, the 9 flag and the code matter, so "13123" and "10123" read the same entry.
        val split = if (key.length < 2) -1 to -1
                    else key.substring(0,1).toInt().absoluteValue to key.substring(2,key.length).toInt()
        // A key shorter than two characters returns null, the same as a miss.
        if(split.first < 0) return null
        val last = key.substring(1, 2).toInt()
        val extra = last == 9

        // LruCache.get also makes a hit the most recently used entry, so reads affect which code
        // is evicted next. getEntry never touches entriesByCode.
        return when {
            split.first == KNMeshCacheType.MAIN_DAY.value || (split.first == KNMeshCacheType.MAIN_DAY.value && extraSlots > 0) ->
                if(extra) extraMainDayCache.get(split.second) else mainDayCache.get(split.second)
            // In night mode a digit-3 key reads the main day caches, mirroring where putEntry
            // wrote it.
            split.first == KNMeshCacheType.MAIN_NIGHT.value || (split.first == KNMeshCacheType.MAIN_NIGHT.value && extraSlots > 0) ->  {
                if(nightMode) { if(extra) extraMainDayCache.get(split.second) else mainDayCache.get(split.second) }
                else { if(extra) extraMainNightCache.get(split.second) else mainNightCache.get(split.second) }
            }
            split.first == KNMeshCacheType.AUTO_DAY.value ->
                if(extra) extraAutoDayCache.get(split.second) else autoDayCache.get(split.second)

            split.first == KNMeshCacheType.AUTO_NIGHT.value ->
                if(extra) extraAutoNightCache.get(split.second) else autoNightCache.get(split.second)

            split.first == KNMeshCacheType.AUTO_SUB_DAY.value ->
                if(extra) extraAutoSubDayCache.get(split.second) else autoSubDayCache.get(split.second)

            split.first == KNMeshCacheType.AUTO_SUB_NIGHT.value ->
                if(extra) extraAutoNightSecondaryCache.get(split.second) else autoSubNightCache.get(split.second)

            split.first == KNMeshCacheType.SUB_DAY.value ->
                if(extra) extraSubDayCache.get(split.second) else subDayCache.get(split.second)

            else -> {
                // Digits 0, 4 and 6 read the sub night caches, or the sub day caches in night
                // mode.
                if(nightMode) { if(extra) extraSubDayCache.get(split.second) else subDayCache.get(split.second) }
                else { if(extra) extraSubNightCache.get(split.second) else subNightCache.get(split.second) }
            }
        }
    }

    /**
     * 모든 캐시를 비웁니다.
     */
    fun clearAll() {
        // The name map is emptied first. evictAll reports each entry as evicted, but the calls
        // below then find no names, so onEvict is not invoked for anything cleared here.
        entriesByCode.clear()
        // All sixteen caches are listed. A cache left out would keep its values while their names
        // are gone, and its later evictions would not reach onEvict.
        mainDayCache.evictAll()
        mainNightCache.evictAll()
        subDayCache.evictAll()
        subNightCache.evictAll()

        autoDayCache.evictAll()
        autoNightCache.evictAll()
        autoSubDayCache.evictAll()
        autoSubNightCache.evictAll()

        extraAutoDayCache.evictAll()
        extraAutoNightCache.evictAll()
        extraSubDayCache.evictAll()
        extraSubNightCache.evictAll()

        extraMainDayCache.evictAll()
        extraMainNightCache.evictAll()

        extraAutoSubDayCache.evictAll()
        extraAutoNightSecondaryCache.evictAll()
    }

    /**
     * 여러 메쉬 데이터를 한 번에 캐시에 저장합니다.
     */
    fun putAll(level: Int, keyList: List<String>, valueList: List<V?>?, queryType: KNQueryFilter.QueryType, isDone: Boolean): Boolean {
        // Starts true and can only turn false. One failing key makes the whole call return false
        // while later keys are still stored.
        var allSuccess = true

        for ((index, key) in keyList.withIndex()) {
            // valueList is read by the key's index, so it must be at least as long as keyList, or
            // get throws IndexOutOfBoundsException.
            val value = valueList?.get(index)

            // A null list or a null value skips the key without counting as a failure. With
            // valueList null, nothing is stored and the call returns true.
            if (valueList != null && value != null) {
                // Every key goes through putEntry with the same level, queryType and isDone, so
                // with isDone false each stored key gets its query step marked DONE.
                val success = putEntry(level, key, value, queryType, isDone)
                if (allSuccess && !success) allSuccess = false
            }
        }
        // Keys "13123", "5" and "29001" with non-null values return false because "5" is too
        // short, yet the first and third are stored.
        return allSuccess
    }

    /**
     * 메인 레벨 주간 모드 캐시
     */
    class MainDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * LruCache calls this for capacity evictions, evictAll, explicit removals and replaced
         * values. Only the first two pass evicted as true.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            // evicted is false when put replaces the value for the same code or remove is called.
            // Those paths leave entriesByCode untouched and do not call onEvict.
            if (evicted) {
                val cacheType = KNMeshCacheType.MAIN_DAY
                // The name is read before it is removed, so the callback gets the key string last
                // stored for this code, such as "13123" for code 123.
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                // Dropping the empty inner map stops entriesByCode from keeping codes that no
                // cache holds any more, while other types under the same code keep their names;
                // putEntry recreates the map with getOrPut.
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 메인 레벨 야간 모드 캐시
     */
    class MainNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Holds digit-3 values only when nightMode is off. In night mode it is built with capacity
         * 1, and neither putEntry nor getEntry uses it.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                // Reports MAIN_NIGHT, the type putEntry records for digit-3 keys outside night
                // mode.
                val cacheType = KNMeshCacheType.MAIN_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 메인 레벨 보조 주간 모드 캐시
     */
    class ExtraMainDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Receives digit-1 keys flagged with 9, plus digit-3 flagged keys in night mode. Both are
         * recorded as EXTRA_MAIN_DAY, so eviction finds the name either way.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_MAIN_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 메인 레벨 보조 야간 모드 캐시
     */
    class ExtraMainNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Fed only by digit-3 keys flagged with 9 when nightMode is off. Its capacity is size, or
         * 1 in night mode.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_MAIN_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**  자동줌세팅값 주간 모드 캐시 */
    class AutoDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Fed by digit-5 keys without the 9 flag; nightMode does not change where they go.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.AUTO_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**  자동줌세팅값 야간 모드 캐시 */
    class AutoNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Fed by plain digit-7 keys in both modes. In night mode its capacity is 1, so each new
         * code evicts the previous one and reports it through onEvict.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.AUTO_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**  자동줌 Sub 주간 모드 캐시 */
    class AutoSubDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Fed by plain digit-8 keys and sized by size in both modes.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.AUTO_SUB_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**  자동줌 Sub 야간 모드 캐시 */
    class AutoSubNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Fed by plain digit-9 keys, such as "90123" for code 123; capacity drops to 1 in night
         * mode.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.AUTO_SUB_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /** 자동줌세팅값 보조 Day 캐시 */
    class ExtraAutoDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Holds digit-5 keys flagged with 9, such as "59123".
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_AUTO_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /** 자동줌세팅값 보조 Night 캐시 */
    class ExtraAutoNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Holds digit-7 keys flagged with 9, one entry at a time in night mode.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_AUTO_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /** 서브 레벨 보조 자동줌 세팅값 주간 모드 캐시 */
    class ExtraAutoSubDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Holds digit-8 keys flagged with 9 and is sized by size.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_AUTO_SUB_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /** 서브 레벨 보조 자동줌 세팅값 야간 모드 캐시 */
    class ExtraAutoNightSecondaryCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Holds digit-9 keys flagged with 9, such as "99123". It reports EXTRA_AUTO_SUB_NIGHT,
         * which putEntry records for exactly those keys.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_AUTO_SUB_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 서브 레벨 주간 모드 캐시
     */
    class SubDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Sized by extraSlots; LruCache rejects a capacity of zero or less, so KNMeshCache can
         * only be built with a positive extraSlots. Receives plain digit-2 keys, plus plain keys
         * with digit 0, 4 or 6 in night mode.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.SUB_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 서브 레벨 야간 모드 캐시
     */
    class SubNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Fed by plain keys with digit 0, 4 or 6 when nightMode is off. It is never written in
         * night mode, where its capacity is 1.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.SUB_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 서브 레벨 보조 주간 모드 캐시
     */
    class ExtraSubDayCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Also sized by extraSlots. Receives digit-2 keys flagged with 9, such as "29001" for code
         * 1, plus flagged keys with digit 0, 4 or 6 in night mode.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_SUB_DAY
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }

    /**
     * 서브 레벨 보조 야간 모드 캐시
     */
    class ExtraSubNightCache<V : Any>(
        size: Int,
        private val owner: KNMeshCache<V>,
        private val onEvict: ((KNMeshCacheType, String) -> Unit)?)
        : LruCache<Int, V>(size) {
        /**
         * Holds flagged keys with digit 0, 4 or 6 outside night mode, and reports them as
         * EXTRA_SUB_NIGHT.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: V,
            newValue: V?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted) {
                val cacheType = KNMeshCacheType.EXTRA_SUB_NIGHT
                owner.entriesByCode[key]?.get(cacheType)?.let { onEvict?.invoke(cacheType, it) }
                owner.entriesByCode[key]?.remove(cacheType)
                if (owner.entriesByCode[key]?.isEmpty() == true) {
                    // Once this removal leaves no type under the code, the whole entry goes; a
                    // later put for that code starts from an empty map.
                    owner.entriesByCode.remove(key)
                }
            }
        }
    }
}
