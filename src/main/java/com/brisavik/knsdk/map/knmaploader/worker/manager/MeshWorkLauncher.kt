package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CacheDispatchers
import com.brisavik.knsdk.download.CountdownCallback
import com.brisavik.knsdk.download.ErrorNotifyLambda
import com.brisavik.knsdk.download.PayloadNotifyLambda
import com.brisavik.knsdk.download.ProgressNotifyLambda
import com.brisavik.knsdk.download.StatusNotifyLambda
import com.brisavik.knsdk.download.TaskNotifyLambda
import com.brisavik.knsdk.mapcache.MeshCacheManager
import com.brisavik.knsdk.mapdata2.MapCacheService
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts, for each kind of mesh entry, the decode into the mesh cache and the write to its sweep
 * queue.
 */
internal class MeshWorker {

/** Decodes a text mesh entry into the mesh cache and adds the entry to the text sweep queue. */
internal fun loadTextMesh(workData: MeshTileAltEntry, function: ((KNError?) -> Unit)?) {
  // Any second character of the cache key except "8" gives true. A key shorter than two characters
  // makes substring throw.
  val isROR = !workData.cacheKey.substring(1, 2).contains("8")

  // This cache task and the sweep-queue task below run on separate dispatchers, with no ordering
  // between them. function is called after the cache task only, not after the queue write.
  CoroutineScope(CacheDispatchers.cacheText).launch {
    val mapService = MapCacheService.dataSource
    val resultObject = MapCacheService.decodeMeshData(
      workData.data,
      workData.mbr,
      isROR,
      workData.expireTime,
    )

    MeshCacheManager.requestMesh(
      mapService = mapService,
      index = workData.index,
      meshCaches = mapService.meshCachesD,
      cacheKey = workData.cacheKey,
      `object` = resultObject,
      queryType = KNQueryFilter.QueryType.TEXT,
    )

    function?.invoke(null)
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    // An entry without data is still decoded and cached, but it is never queued for sweeping.
    if (workData.data != null) {
      MapCacheService.dataSource.sweepQueueE?.add(workData.index, workData, workData.cacheKey)
    }
  }
}

/**
 * Decodes a geometry mesh entry into the mesh cache. Without [force], a cached mesh with more
 * than one area, or decoded data with no area index above 1, is not stored.
 */
internal fun loadGeometryMesh(
  workData: MeshTileEntry,
  force: Boolean,
  function: ((KNError?) -> Unit)?,
) {
  // This is launched first but runs on its own dispatcher, so the queue add may finish before or
  // after the decode below.
  CoroutineScope(CacheDispatchers.writeLoader).launch {
    if (workData.data != null) {
      MapCacheService.dataSource.sweepQueueB?.add(workData.index, workData, workData.cacheKey)
    }
  }

  CoroutineScope(CacheDispatchers.cacheGeo).launch {
    val isROR = !workData.cacheKey.substring(1, 2).contains("8")
    val meshCache = MapCacheService.dataSource.meshCachesB
    val cached = meshCache?.get(workData.index)?.getEntry(workData.cacheKey)

    // A missing cache entry counts as zero areas. Without force, an entry that already holds two
    // or more areas is kept and the decode is skipped.
    if (!force && (cached?.areas?.size ?: 0) > 1) {
      function?.invoke(null)
      return@launch
    }

    val zoomLevel = workData.zoom
    val newCacheData = MapCacheService.decodeCachedMesh(
      workData.data,
      workData.mbr,
      isROR,
      workData.expireTime,
    )

    // Storing is skipped only when all three hold: no force, data present, and every area index at
    // most 1. For example, areas indexed [0, 1] are dropped, while adding one at 2 gets them
    // stored. Null data is always stored.
    if (!force && newCacheData.areas.none { area -> area.index > 1 } && workData.data != null) {
      function?.invoke(null)
    } else {
      // The timestamp is overwritten with the entry's expiry time after decoding.
      newCacheData.timestamp = workData.expireTime.toLong()
      val mapService = MapCacheService.dataSource

      MeshCacheManager.requestMesh(
        mapService = mapService,
        index = workData.index,
        meshCaches = mapService.meshCachesB,
        cacheKey = workData.cacheKey,
        `object` = newCacheData,
        queryType = KNQueryFilter.QueryType.GEO,
      )

      function?.invoke(null)
    }
  }
}

/** Runs the geometry cache task and the geometry write task for [workData]. */
internal fun loadGeometryMeshAsync(workData: MeshTileEntry, function: ((KNError?) -> Unit)?) {
  CoroutineScope(CacheDispatchers.cacheGeo).launch {
    GeoQueryTask(workData, function).run()
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    StatusNotifyLambda(workData)()
  }
}

/** Decodes a traffic mesh entry into the mesh cache and adds the entry to the traffic sweep queue. */
internal fun loadTrafficMesh(workData: RouteTileEntry, function: ((KNError?) -> Unit)?) {
  CoroutineScope(CacheDispatchers.cacheTraffic).launch {
    val mapService = MapCacheService.dataSource
    val resultObject = MapCacheService.decodeTrafficMesh(
      workData.data,
      workData.mbr,
      workData.palette,
    )

    MeshCacheManager.requestMesh(
      mapService = mapService,
      index = workData.index,
      meshCaches = mapService.meshCachesE,
      cacheKey = workData.cacheKey,
      `object` = resultObject,
      queryType = KNQueryFilter.QueryType.TRAFFIC,
    )

    function?.invoke(null)
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    if (workData.data != null) {
      MapCacheService.dataSource.sweepQueueF?.add(workData.index, workData, workData.cacheKey)
    }
  }
}

/** Runs the traffic cache task and the traffic write task for [workData]. */
internal fun loadTrafficMeshWithListener(workData: RouteTileEntry, listener: TrafficMeshListener?) {
  CoroutineScope(CacheDispatchers.cacheTraffic).launch {
    TrafficQueryTask(workData, listener).run()
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    ProgressNotifyLambda(workData)()
  }
}

/** Runs the parking cache task and the parking write task for [workData]. */
internal fun loadParkingMesh(workData: ImageCacheEntry, listener: ((KNError?) -> Unit)?) {
  CoroutineScope(CacheDispatchers.cacheParking).launch {
    ParkingMeshJob(workData, listener)
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    PayloadNotifyLambda(workData)()
  }
}

/**
 * Decodes a POI icon entry into the mesh cache and adds the entry to the POI sweep queue.
 * [function] is called once both tasks have finished.
 */
internal fun loadPoiMesh(workDataByPOI: PoiIconEntry, function: ((KNError?) -> Unit)?) {
  val count = AtomicInteger(0)

  // function fires once count reaches 2, after both the cache task and the write task have
  // reported, in either order.
  val taskCountIncrease: (KNError?) -> Unit = {
    val reached = count.incrementAndGet()

    if (reached >= 2) {
      function?.invoke(null)
    }
  }

  CoroutineScope(CacheDispatchers.cacheText).launch {
    val mapService = MapCacheService.dataSource
    val iconBitmap = MapCacheService.decodeIconBitmapFor(
      workDataByPOI.data,
      workDataByPOI,
    )

    MeshCacheManager.requestMesh(
      mapService = mapService,
      index = workDataByPOI.index,
      meshCaches = mapService.meshCachesC,
      cacheKey = workDataByPOI.cacheKey,
      `object` = iconBitmap,
      queryType = KNQueryFilter.QueryType.TEXTURE,
    )

    taskCountIncrease(null)
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    if (workDataByPOI.data != null) {
      // Unlike the other queues, this entry is keyed by its size as text rather than by its cache
      // key.
      MapCacheService.dataSource.sweepQueueC?.add(
        workDataByPOI.index,
        workDataByPOI,
        workDataByPOI.size.toString(),
      )
    }

    // This is counted even when nothing was queued, so null data does not leave function waiting.
    taskCountIncrease(null)
  }
}

/** Runs the POI cache task and the POI write task; [listener] is notified through a shared countdown. */
internal fun loadPoiMeshWithListener(workDataByPOI: PoiIconEntry, listener: ((KNError?) -> Unit)?) {
  // One counter, starting at zero, is shared by both tasks through the same callback instance.
  val taskCount = Ref.IntRef()

  val listenerLambda = CountdownCallback(taskCount, listener)

  CoroutineScope(CacheDispatchers.cacheText).launch {
    TextureQueryTask(workDataByPOI, listenerLambda).run()
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    ErrorNotifyLambda(workDataByPOI, listenerLambda)()
  }
}

/** Runs the text cache task and the text write task for [workData]. */
internal fun loadTextMeshWithListener(workData: MeshTileAltEntry, listener: ((KNError?) -> Unit)?) {
  CoroutineScope(CacheDispatchers.cacheText).launch {
    TextQueryTask(workData, listener).run()
  }

  CoroutineScope(CacheDispatchers.writeLoader).launch {
    TaskNotifyLambda(workData)()
  }
}
}
