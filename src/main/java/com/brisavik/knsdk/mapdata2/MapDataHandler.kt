package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.CacheEntry
import java.io.Serializable

/**
 * Receives what MeshCacheDb.loadMeshes read: per data index the stored rows found for each mesh
 * type, and per mesh type the entries that have no stored row.
 */
typealias MapDataHandler = (Pair<HashMap<Int, ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>>, ArrayList<ArrayList<out CacheEntry>>>) -> Unit
