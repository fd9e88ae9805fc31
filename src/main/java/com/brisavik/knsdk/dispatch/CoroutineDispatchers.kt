package com.brisavik.knsdk.dispatch

import com.brisavik.knsdk.download2.FrontInsertBlockingDeque
import com.brisavik.knsdk.download2.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import okhttp3.ConnectionPool
import okhttp3.Dispatcher

/**
 * 코루틴(장기/백그라운드)공용 디스패처
 *
 * 목적:
 * - 비즈니스 단위별 독립 스레드 풀로 격리
 * - 우선순위(prio) 및 큐 용량 차등 설정으로 단위별 스케줄링 제어
 * - 디스패처는 최초 사용 시 lazy 생성 후 재사용
 */
object CoroutineDispatchers {

    // 네트워크 계층 전용 디스패처들 & OkHttp 클라이언트 자원(네트워크 소켓/스레드 공유)
    object NetworkDispatchers {

        /**
         * With only 10 queue slots, an 11th waiting task already starts threads beyond
         * ioThreadCount. Once maxConcurrency threads are busy and the queue is full, DiscardPolicy
         * drops the task without an exception, so its continuation never runs.
         */
        val retLogin : CoroutineDispatcher by lazy {
            // ioThreadCount is clamped to 2..4 and maxConcurrency is cores*2+1, so the max is
            // never below the core count, which ThreadPoolExecutor requires. For example, 8 cores
            // give 4 core threads and up to 17, and 1 core gives 2 and 3.
            createDispatcher(
                corePoolSize = ioThreadCount,
                maxPoolSize = maxConcurrency,
                queueCapacity = 10,
                priority = 0,
                keepAliveSeconds = 30L,
                threadName = "ret_login"
            )
        }

        val nretClient : CoroutineDispatcher by lazy {
            createDispatcher(
                corePoolSize = ioThreadCount,
                maxPoolSize = maxConcurrency,
                queueCapacity = 128,
                priority = 0,
                keepAliveSeconds = 30L,
                threadName = "nret_clinet"
            )
        }

        val lretClient : CoroutineDispatcher by lazy {
            createDispatcher(
                corePoolSize = ioThreadCount,
                maxPoolSize = maxConcurrency,
                queueCapacity = 128,
                priority = Thread.MAX_PRIORITY,
                keepAliveSeconds = 30L,
                threadName = "lret_client"
            )
        }

        val connectionPool: ConnectionPool = ConnectionPool()

        val dispatcher : Dispatcher = Dispatcher()
    }


    // 맵(지도) 계층 전용 디스패처들
    object MapDispatchers {

        val  renderingCalculator : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = -4,
                threadName = "rendering_calculator"
            )
        }

        val markerAnim : CoroutineDispatcher by lazy {
            createDispatcher(
                corePoolSize = ioThreadCount,
                maxPoolSize = maxConcurrency,
                queueCapacity = 128,
                priority = -4,
                threadName = "marker_anim"
            )
        }

        val geoEntriesSorter : CoroutineDispatcher by lazy {
            // The 1/1 defaults take the single-thread path, so the limit of 16 is not applied;
            // excess tasks queue without bound instead of being discarded.
            createDispatcher(
                queueCapacity = 16,
                priority = 10,
                threadName = "geo_sort"
            )
        }

        val vehicleAnim : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 16,
                priority = -4,
                threadName = "vehice_anim"
            )
        }

        /**
         * Core and max are both 2, so this is not the single-thread path and the pool never grows;
         * once 256 tasks are waiting, further tasks are discarded.
         */
        val mapCameraHandler : CoroutineDispatcher by lazy {
            createDispatcher(
                corePoolSize = 2,
                maxPoolSize = 2,
                queueCapacity = 256,
                priority = -4,
                threadName = "map_camera_handler"
            )

        }

        // 주차장 정렬용 디스패처
        val parkingSorterPool : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 16,
                priority = 10,
                threadName = "parking_sorter_bg_pool"
            )
        }
    }

    // polyline 전용 디스패처
    object PolylineDispatchers {

        val polyLineBackground: CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 256,
                priority = -4,
                threadName = "poly_line_bg"
            )
        }

        val userPolylineBackground: CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = -4,
                threadName = "user_polyline_bg"
            )
        }

        val mode: CoroutineDispatcher get() = polyLineBackground
    }

    // Cobj 백그라운드 전용 코루틴 디스패쳐
    object CobjDispatchers {

        /**
         * 백그라운드 작업용 디스패처
         * - 큰 큐 용량: 다수 백그라운드 작업 큐잉
         * - 스레드 수: 코어 ioThreadCount, 최대 코어*2+1
         */
        val cobjBackground: CoroutineDispatcher by lazy {
            createDispatcher(
                corePoolSize = ioThreadCount,
                maxPoolSize = maxConcurrency,
                queueCapacity = 256,
                priority = -4,
                threadName = "cobj_bg"
            )
        }
    }

    // Logger 계층 전용 디스패처들
    object LoggerDispatchers {
        // 코어 4개 이상: 스레드 2개 고정 풀(Queue 64)
        // 코어 4개 미만: Dispatchers.Default로 fallback
        val logDispatcher : CoroutineDispatcher by lazy {
            // Unlike createDispatcher, no handler is passed here, so the JDK default AbortPolicy
            // throws RejectedExecutionException once both threads are busy and 64 tasks are
            // queued. Core and max are both 2, so this pool never grows. Below 4 cores the shared
            // Dispatchers.Default is used and no threads are created here.
            if (availableCores >= 4) {
                // Core 4개 이상: 스레드 2개 풀
                java.util.concurrent.ThreadPoolExecutor(
                    2,                              // corePoolSize
                    2,                              // maxPoolSize
                    10L,                            // keepAliveTime
                    java.util.concurrent.TimeUnit.SECONDS,
                    com.brisavik.knsdk.download2.FrontInsertBlockingDeque(64),
                    com.brisavik.knsdk.download2.NamedThreadFactory(10, "log_dispatcher")
                ).asCoroutineDispatcher()
            } else {
                // Core 4개 미만: 기본 Dispatchers.Default 사용
                Dispatchers.Default
            }
        }

        // 자동 로깅용 단일 스레드 디스패처
        val autoLogger : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 16,
                priority = 0,
                threadName = "auto_logger"
            )
        }
    }

    // Cache Task and Write/Read Layer 전용 디스패처들
    object CacheDispatchers {

        val  cacheGeo : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 256,
                priority = 0,
                threadName = "cache_geo"
            )
        }

        val  cacheText : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = 10,
                threadName = "cache_text"
            )
        }

        val  cacheTraffic : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = 19,
                threadName = "cache_traffic"
            )
        }

        val cacheParking : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = 10,
                threadName = "cache_parking"
            )
        }

        val cacheNetwork : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = 10,
                threadName = "cache_network"
            )
        }

        //Read Layer Dispatcher
        val readLoader : CoroutineDispatcher by lazy {
            // The 1/1 defaults take the single-thread path, so allowCoreTimeout = false changes
            // nothing, and the thread stays alive once started either way. The same holds for
            // writeLoader and realmDb.
            createDispatcher(
                queueCapacity = 128,
                priority = 10,
                threadName = "read_loader",
                allowCoreTimeout = false
            )
        }

        //Write Layer Dispatcher
        val writeLoader : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = 0,
                threadName = "write_loader",
                allowCoreTimeout = false
            )
        }

        //Realm DB Layer Dispatcher
        val realmDb : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 128,
                priority = 10,
                threadName = "realm_db",
                allowCoreTimeout = false
            )
        }
    }

    //------------------------------------------------------------------------------------------------
    // 코루틴 기반 디스패처 - Executor 생성
    //------------------------------------------------------------------------------------------------

    /**
     * Executor 기반 코루틴 디스패처 생성 함수
     *
     * 코어/최대 스레드 수가 모두 1이면 단일 스레드 Executor를 사용하며,
     * 이때 큐 용량, 타임아웃, 거부 핸들러 설정은 적용되지 않는다.
     *
     * @param corePoolSize 코어 스레드 수
     * @param maxPoolSize 최대 스레드 수
     * @param queueCapacity 큐 용량
     * @param priority 스레드 우선순위
     * @param keepAliveSeconds Idle 스레드 유지 시간(초)
     * @param threadName 스레드명 접두사
     * @param allowCoreTimeout 코어 스레드 타임아웃 허용 여부
     * @param rejectionHandler 큐포화 시 처리 핸들러 (기본 Discard)
     * @return ExecutorCoroutineDispatcher
     */
    private fun createDispatcher(
        corePoolSize : Int = 1,
        maxPoolSize : Int = 1,
        queueCapacity : Int = 64,
        priority : Int = 10,
        keepAliveSeconds: Long = 10L,
        threadName: String,
        allowCoreTimeout: Boolean = true,
        rejectionHandler: RejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
    ): ExecutorCoroutineDispatcher {
        // 우선순위/이름 지정 스레드 팩토리
        val factory = NamedThreadFactory(priority, threadName)

        // With the 1/1 defaults this takes the single-thread path, whose JDK queue is unbounded,
        // so queueCapacity, keepAliveSeconds, allowCoreTimeout and rejectionHandler have no effect
        // and tasks are never rejected. Otherwise the pool runs corePoolSize threads, queues up to
        // queueCapacity tasks, and only then grows toward maxPoolSize; any further task goes to
        // rejectionHandler.
        val exec: ExecutorService =
            if ((corePoolSize == 1) and (maxPoolSize == 1)){
                // Single Thread Fast Path
                java.util.concurrent.Executors.newSingleThreadExecutor(factory)
            } else {
                // Workable ThreadPool
                ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    keepAliveSeconds,
                    TimeUnit.SECONDS,
                    FrontInsertBlockingDeque(queueCapacity),
                    factory,
                    rejectionHandler
                ).apply{ allowCoreThreadTimeOut(allowCoreTimeout) }
            }

        // The executor is never shut down here; on the single-thread path its thread lives for the
        // rest of the process once started.
        return exec.asCoroutineDispatcher()
    }


    /**
     * Actor 기반 디스패처 - 단일 스레드 순차 메시지 처리
     */
    object ActorDispatchers {

        /**
         * This is built without NamedThreadFactory, so its thread gets the JDK default name and
         * normal priority. The queue is unbounded, and tasks run one at a time in submission
         * order.
         */
        val singleThread: CoroutineDispatcher by lazy {
            java.util.concurrent.Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        }

        val concurrentArray : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 256,
                priority = 10,
                threadName = "concurrent_array"
            )
        }

        val connectionActor by lazy {
            createDispatcher(
                queueCapacity = 256,
                priority = 10,
                threadName = "connection_actor"
            )
        }

        val routeLoader : CoroutineDispatcher by lazy {
            createDispatcher(
                queueCapacity = 64,
                priority = 10,
                threadName = "route_loader"
            )
        }

    }



    //=================================================================================================
    // helpers (모든 deps에서 사용하는 코어 스레드, 최대 스레드)
    //=================================================================================================
    // CPU 코어 수(>=1)
    private val availableCores: Int = maxOf(1, Runtime.getRuntime().availableProcessors())

    // I/O 바운드 권장 스레드 수: 네트워크/파일 등 차단작업 고려
    private val ioThreadCount: Int = maxOf(2, maxOf(2, minOf(availableCores - 1, 4)))

    // 최대 동시 작업 수: 코어x2+1 (I/O 중첩 고려)
    internal val maxConcurrency: Int = availableCores * 2 + 1

    // The names other callers reach these dispatchers by.
    val instance get() = this
    val shared get() = this
    val networkDispatchers get() = NetworkDispatchers
    val cacheDispatchers get() = CacheDispatchers
    val autoLogger get() = LoggerDispatchers.autoLogger
    val realmDb get() = CacheDispatchers.realmDb
    val mapDispatcher get() = MapDispatchers.renderingCalculator
    val mapCameraHandler get() = MapDispatchers.mapCameraHandler
    fun dispatcher() = ActorDispatchers.concurrentArray
    fun background() = ActorDispatchers.concurrentArray
    fun networkDispatcher() = NetworkDispatchers.nretClient
    fun io() = NetworkDispatchers.lretClient
    fun getBackgroundDispatcher() = CacheDispatchers.realmDb
    fun getReadBackgroundDispatcher() = CacheDispatchers.readLoader
    fun getParkingSorterPool() = MapDispatchers.parkingSorterPool

    object MapLoad {
        val geometry get() = CacheDispatchers.cacheGeo
        val traffic get() = CacheDispatchers.cacheTraffic
        val parking get() = CacheDispatchers.cacheParking
        fun text() = CacheDispatchers.cacheText
    }


}
