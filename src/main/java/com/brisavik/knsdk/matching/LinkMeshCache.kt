/*
 * Caches network and indoor link mesh tiles in memory, downloading each through the inherited
 * resource update mechanism and parsing it off the calling thread. open must finish first: it sets
 * up the on-disk database, fetches the network info and indoor metadata, and sets ready only when
 * every requested part succeeds, which the lookups check. Network tiles are addressed on a grid
 * built from the header, and pendingRequests tracks their in-flight downloads; indoor tiles are
 * addressed by sync index and use an empty placeholder in tileCache instead. Geographic queries
 * read whatever tiles are already cached and queue downloads for missing ones, so early calls
 * return partial or null results.
 */
package com.brisavik.knsdk.matching

import android.app.Application
import android.util.LruCache
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_NETWORKLINK_INDOORMESH_PATH
import com.brisavik.knsdk.KN_NETWORKLINK_NETWORKMESH_PATH
import com.brisavik.knsdk.KNDeleteAllFiles
import com.brisavik.knsdk.KNGetNetworkLinkDir
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.dispatch.CoroutineDispatchers.CacheDispatchers
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntLine
import com.brisavik.knsdk.download2.MeshCacheDb
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.link.LinkDataParser
import com.brisavik.knsdk.link.LinkHeaderParser
import com.brisavik.knsdk.link.LinkIndex
import com.brisavik.knsdk.link.LinkNames
import com.brisavik.knsdk.link.LinkTableParser
import com.brisavik.knsdk.link.NamedLink
import com.brisavik.knsdk.link.RouteLinkParser
import com.brisavik.knsdk.link.SafetyRouteLink
import com.brisavik.knsdk.safety.SafetyPoint
import java.io.File
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Manages network link mesh tile caches and tile prefetching.
 */
class LinkMeshCache internal constructor(
    val networkPath: String?,
    val networkCode: Int?,
    val indoorPath: String?,
    val indoorCode: Int?,
    val cacheMode: Int
) : ResourceManager() {

    /**
     * Set from the network info packet in open; its bound, minLevel, maxLevel, linkType and lane
     * define the network tile grid used by getMeshesIn, prefetch, hasMeshAt and getAttributeAt.
     */
    var header: LinkHeaderParser? = null
    /**
     * True only after open has received every requested part without error; methods that read or
     * fill tileCache return early while it is false.
     */
    var ready = false
    /**
     * Holds both network and indoor tiles keyed by LinkNames names, at most 50 entries because
     * android.util.LruCache counts each entry as one by default. A LinkHolder with a null link
     * means an indoor download is outstanding or the response had no data; it still takes a slot,
     * and evicting it lets the tile be requested again.
     */
    val tileCache = LruCache<String, LinkHolder>(50)
    /**
     * Marks network tiles whose download or parse is in progress so requestNetworkLink starts no
     * second request; entries are added and removed while holding the tileCache lock.
     */
    val pendingRequests = ConcurrentHashMap<String, LinkHolder>()

    /**
     * aResultCallback gets null on success or an error; the early exit reports C200 synchronously,
     * otherwise the call comes from whichever download callback finishes last.
     */
    fun open(application: Application, aResultCallback: ((KNError?) -> Unit)?) {
        synchronized(this) {
            setPath(KNGetNetworkLinkDir())
            // Fails at once when the link directory is empty or neither path is set; below, only a
            // null path, not an empty one, skips its request.
            if (getPath().isNullOrEmpty()
                || (networkPath.isNullOrEmpty() && indoorPath.isNullOrEmpty())
            ) {
                getDatabase()?.close()
                setDatabase(null)
                aResultCallback?.invoke(errorWithCode("C200", "File not Found"))
                return
            }
            val dbPath = "${getPath()}${File.separator}network.sqlite"
            // Any cacheMode other than 1 wipes the link directory before the database is opened
            // and calls forceNetworkLinkDbUpdate on the configuration.
            if (cacheMode != 1) {
                KNDeleteAllFiles(getPath()!!)
                KNSDK.configuration?.forceNetworkLinkDbUpdate()
            }
            // The database is created with the attribute and linkmesh tables, the same names later
            // passed to requestResourceUpdate.
            setDatabase(MeshCacheDb(application.applicationContext, dbPath, arrayOf("attribute", "linkmesh")))
            // dispatch the request both network and indoor
            var networkStatus = if (networkPath != null) 0 else 2
            // Status values: 0 is waiting for the callback, 1 failed, 2 succeeded or not
            // requested. Each callback sets its own flag, and only the one that sees the other
            // flag non-zero finishes open. Example: network fails (1) while indoor is pending (0),
            // so network defers; indoor then succeeds (2), sees 1 and reports error() because its
            // own aError is null.
            var indoorStatus = if (indoorPath != null) 0 else 2
            if (networkPath != null) {
                requestResourceUpdate(
                    "attribute", 0, networkCode!!, networkPath,
                    "network.info", KNHttpRequestType.KNHttpRequestType_Packet
                ) { aError, aDataDict ->
                    if (aError != null) {
                        // The database is closed right away, even while the indoor request may
                        // still be running.
                        networkStatus = 1
                        getDatabase()?.close()
                        setDatabase(null)
                    } else {
                        networkStatus = 2
                        header = LinkHeaderParser(aDataDict!!["data"] as ByteArray)
                    }
                    if (indoorStatus != 0) {
                        if (networkStatus == 2 && indoorStatus == 2) {
                            ready = true
                            aResultCallback?.invoke(null)
                        } else {
                            getDatabase()?.close()
                            setDatabase(null)
                            aResultCallback?.invoke(aError ?: error())
                        }
                    }
                }
            }
            if (indoorPath != null) {
                requestResourceUpdate(
                    "attribute", 1, indoorCode!!, indoorPath,
                    "indoor.metadata", KNHttpRequestType.KNHttpRequestType_Packet
                ) { aError, aDataDict ->
                    if (aError != null) {
                        indoorStatus = 1
                        getDatabase()?.close()
                        setDatabase(null)
                    } else {
                        indoorStatus = 2
                        // The parsed table is not stored anywhere in this class.
                        LinkTableParser(aDataDict!!["data"] as ByteArray)
                    }
                    if (networkStatus != 0) {
                        if (networkStatus == 2 && indoorStatus == 2) {
                            ready = true
                            aResultCallback?.invoke(null)
                        } else {
                            getDatabase()?.close()
                            setDatabase(null)
                            aResultCallback?.invoke(aError ?: error())
                        }
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // network link getter
    ///////////////////////////////////////////////////////////////////
    fun requestNetworkLink(index: Int, aResultDataParser: ((KNError?, LinkIndex?) -> Unit)?) {
        // Before open succeeds the call returns without invoking aResultDataParser.
        if (!ready) return
        synchronized(tileCache) {
            val name = LinkNames.networkName(
                index
            )
            // cache hit
            if (tileCache[name] != null) {
                // On a hit the callback runs synchronously while the tileCache lock is held and
                // gets a null link if the tile was cached as empty; with no callback a hit does
                // nothing.
                if (aResultDataParser != null) {
                    aResultDataParser(null, tileCache[name].link)
                    return
                }
                // no completion block
            } else {
                // cache miss
                if (pendingRequests[name] != null) {
                    aResultDataParser?.invoke(error(), null)
                    return
                }
                // Placeholder marking the download as in flight; it is removed on error, on empty
                // data, or once the parsed tile is stored.
                pendingRequests[name] = LinkHolder(null) // mark it
                // request
                requestResourceUpdate(
                    "linkmesh", index, networkCode!!, networkPath!!,
                    KN_NETWORKLINK_NETWORKMESH_PATH(index),
                    KNHttpRequestType.KNHttpRequestType_Packet
                ) { aError, aDataDict ->
                    if (aError != null) {
                        // Removing the pending mark lets the next call retry the download.
                        synchronized(tileCache) { pendingRequests.remove(name) }
                        aResultDataParser?.invoke(aError, null)
                        return@requestResourceUpdate
                    }
                    (aDataDict!!["data"] as Serializable?)?.let { data ->
                        CoroutineScope(CacheDispatchers.cacheNetwork).async(
                            // failures of the background parse are dropped
                            CoroutineExceptionHandler { _, _ -> }
                        ) {
                            // Parsing runs on the cacheNetwork dispatcher, and the callback runs
                            // there after the lock is released, unlike on the cache-hit path.
                            val value = LinkHolder(LinkDataParser(data as ByteArray))
                            synchronized(tileCache) {
                                pendingRequests.remove(name)
                                tileCache.put(name, value)
                            }
                            aResultDataParser?.invoke(null, value.link)
                        }.start()
                    } ?: synchronized(tileCache) {
                        // With no data the tile is cached as an empty holder, so later calls treat
                        // it as a hit and do not download it again until it is evicted.
                        pendingRequests.remove(name)
                        tileCache.put(name, LinkHolder(null))
                        aResultDataParser?.invoke(null, null)
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // utility for linkdata tracking
    ///////////////////////////////////////////////////////////////////
    fun getMeshesIn(aMbr: MBR): ArrayList<LinkDataParser>? {
        // Returns null when not ready, when the header bound is missing, or when aMbr lies outside
        // it.
        if (!ready || header?.bound == null || !GeometryUtil.intersects(header!!.bound, aMbr)) return null
        var parsers: ArrayList<LinkDataParser>? = null
        // Columns come from x divided by header.minLevel and rows from y divided by
        // header.maxLevel, clamped to 0..linkType-1 and 0..lane-1. Example: minLevel 100, maxLevel
        // 100, lane 4, linkType 3 and aMbr x 150..450, y -20..90 give columns 1..2 and row 0 only.
        val x1 = max(aMbr.min.x / header!!.minLevel, 0)
        val x2 = min((aMbr.max.x / header!!.minLevel).toLong(), (header!!.linkType - 1).toLong())
        val y1 = max(aMbr.min.y / header!!.maxLevel, 0)
        val y2 = min((aMbr.max.y / header!!.maxLevel).toLong(), (header!!.lane - 1).toLong())
        var col = x1
        while (col <= x2) {
            var row = y1
            while (row <= y2) {
                // Tiles are numbered column-major as row + col * lane, so col 2, row 1 with lane 4
                // is index 9.
                val index = (row + col * header!!.lane).toInt()
                val parser = tileCache[LinkNames.networkName(index)]?.link
                if (parser != null) {
                    if (parsers == null) parsers = ArrayList()
                    parsers.add(parser as LinkDataParser)
                } else {
                    // Missing tiles are requested without a callback and left out of this result;
                    // tiles cached as empty also land here, but requestNetworkLink treats them as
                    // hits and does nothing.
                    requestNetworkLink(index, null) // request the missing mesh
                }
                row++
            }
            col++
        }
        // Null rather than an empty list when no tile in the range is loaded yet.
        return parsers
    }

    ///////////////////////////////////////////////////////////////////
    // lookup parsers geographically
    ///////////////////////////////////////////////////////////////////

    fun hasMesh(aIndex: Int): Boolean = ready && tileCache[LinkNames.indoorName(aIndex)] != null

    /**
     * Collects links from loaded tiles whose endPoint lies inside aMbr; for a key found in several
     * tiles the first tile's link is kept. Returns null when nothing matches or no tile is loaded.
     */
    fun findLinks(aMbr: MBR): List<SafetyRouteLink>? {
        if (!ready) return null
        val links = mutableMapOf<String, SafetyRouteLink>()
        getMeshesIn(aMbr)?.forEach { parser ->
            val values = parser.linkMap.values.toList() as List<SafetyRouteLink>
            // Values and keys are read as two lists and paired by position, which relies on the
            // map iterating both views in the same order.
            val keys = parser.linkMap.keys.toList()
            for (i in values.indices) {
                val item = values[i]
                val key = keys[i]
                if (links[key] != null) continue  // already added
                if (GeometryUtil.containsIntPoint(aMbr, item.endPoint)) {
                    links[key] = item
                }
            }
        }
        return if (links.isEmpty()) null else links.values.toList()
    }

    /**
     * Returns safeties from loaded tiles whose index is in aCodes and whose location.pos lies
     * inside aMbr; null when not ready, when aCodes is empty, or when nothing matches.
     */
    fun findSafeties(aMbr: MBR, aCodes: List<Int>): ArrayList<SafetyPoint>? {
        if (!ready || aCodes.isEmpty()) return null
        // 0. find all meshes in the area
        val parsers: ArrayList<LinkDataParser>? = getMeshesIn(aMbr)
        // 1. aCodes를 포함한 safety들만 filtering 한다.
        val filtered1 = ArrayList<SafetyPoint>()
        if (parsers != null) {
            for (parser in parsers) {
                for (safety in parser.extraLinks ?: emptyList()) {
                    if (aCodes.contains(safety.index)) filtered1.add(safety)
                }
            }
        }
        // 2. 그 중 area에 속한 safety만을 filtering 한다.
        val filtered2 = ArrayList<SafetyPoint>()
        if (filtered1.size > 0) {
            for (safety in filtered1 as Iterable<SafetyPoint>) {
                if (GeometryUtil.containsIntPoint(aMbr, safety.location.pos)) {
                    filtered2.add(safety)
                }
            }
        }
        // 3. result
        return if (filtered2.size > 0) ArrayList<SafetyPoint>().apply { addAll(filtered2) } else null
    }

    /**
     * Reports whether the network tile holding aPos has any cache entry, including one cached as
     * empty; it never starts a download.
     */
    fun hasMeshAt(aPos: IntPoint): Boolean {
        if (!ready || header == null) return false
        // Same column-major formula as getMeshesIn, clamped only below at 0 and not checked
        // against the header bound. Example: minLevel 100, maxLevel 50, lane 4 and aPos (250, 120)
        // give 2 * 4 + 2 = 10.
        val index = (max(
            aPos.x / header!!.minLevel,
            0
        ) * header!!.lane) + max(aPos.y / header!!.maxLevel, 0)
        return tileCache[LinkNames.networkName(index)] != null
    }

    ///////////////////////////////////////////////////////////////////
    // indoor searching
    ///////////////////////////////////////////////////////////////////
    internal fun findIndoorLinks(aFromSync: Int): List<NamedLink>? {
        // Returns links with roadType 5 from the root indoor tile and its loaded children, or null
        // when the group is not available or none match.
        var results: MutableList<NamedLink>? = null
        getNetworkGroup(aFromSync)?.forEach { network ->
            (network.linkMap.values.toList() as List<NamedLink>).filter { it.roadType == 5.toByte() }.forEach { link ->
                if (results == null) {
                    results = mutableListOf(link)
                } else {
                    results!!.add(link)
                }
            }
        }
        return results
    }

    /**
     * Returns the links on floor aFloorName whose nearest qualifying segment is closest to aPos;
     * all links tied at that distance are returned.
     */
    internal fun findNearestFloorLinks(
        aPos: IntPoint, aAngle: Int, aFloorName: String, aFromSync: Int, aUnderOnly: Boolean
    ): List<NamedLink>? {
        var rets = null as MutableList<NamedLink>?
        var minProj = Double.MAX_VALUE
        getNetworkGroup(aFromSync)?.forEach { network ->
            val values = network.linkMap.values.toList() as List<NamedLink>
            for (item in values) {
                // check floor
                if (item.roadName != aFloorName) continue
                // With aUnderOnly, links of roadType 1 or 2 are skipped.
                if (aUnderOnly && (item.roadType == 1.toByte() || item.roadType == 2.toByte())) continue
                val count = item.polyline.count - 1
                // Smallest projection distance over this link's segments whose bearing is within
                // 90 degrees of aAngle; stays at Double.MAX_VALUE when no segment qualifies or the
                // polyline has fewer than two points.
                var specificProjected = Double.MAX_VALUE
                for (counter in 0 until count) {
                    val line = IntLine(IntPoint(), IntPoint())
                    line.start = item.polyline.points[counter]
                    line.end = item.polyline.points[counter + 1]
                    val projector = PointProjector()
                    projector.project(aPos, line)
                    // For a negative aAngle the bearing is not computed and 0 is used in the
                    // comparison below.
                    val angle = if (aAngle >= 0) GeometryUtil.bearingDegrees(line.start, line.end) else 0
                    // projection is nearest and angle is ~ same direction
                    if (specificProjected > projector.distance && abs(
                            GeometryUtil.angleDifference(
                                aAngle,
                                angle
                            )
                        ) < 90
                    ) {
                        specificProjected = projector.distance
                    }
                }
                when {
                    // The first link on the floor always seeds the result, even at
                    // Double.MAX_VALUE. Example: distances 5, 3, 3 give [A], then [B], then [B,
                    // C].
                    rets == null || specificProjected < minProj -> {
                        rets = mutableListOf(item)
                        minProj = specificProjected
                    }

                    specificProjected == minProj -> rets!!.add(item)
                }
            }
        }
        return rets
    }

    /**
     * Returns the root indoor tile for aFromSync followed by its already loaded children; missing
     * tiles are requested and skipped, so the list can be incomplete. Null when not ready or the
     * root is not parsed yet.
     */
    internal fun getNetworkGroup(aFromSync: Int): List<RouteLinkParser>? {
        if (!ready) return null
        val linkHolder = tileCache[LinkNames.indoorName(aFromSync)]
        val parser = linkHolder?.link as RouteLinkParser?
        if (parser == null) {
            // requestIndoorMesh does nothing while a placeholder is cached, so repeated calls
            // during a download send one request.
            requestIndoorMesh(aFromSync)
            return null
        }
        return mutableListOf(parser).apply {
            parser.linkIndices?.forEach { index ->
                val child = tileCache[LinkNames.indoorName(index)]
                val childParser = child?.link as RouteLinkParser?
                if (childParser == null) {
                    requestIndoorMesh(index)
                } else {
                    add(childParser)
                }
            }
        }
    }

    /**
     * Same walk as getNetworkGroup, but only starts downloads for the root or for children without
     * a parsed tile.
     */
    internal fun prefetchChildren(aFromSync: Int) {
        if (!ready) return
        val parser = (tileCache[LinkNames.indoorName(aFromSync)]?.link as RouteLinkParser?)
        if (parser == null) {
            requestIndoorMesh(aFromSync)
            return
        }
        parser.linkIndices?.forEach { index ->
            val child = tileCache[LinkNames.indoorName(index)]
            if ((child?.link as RouteLinkParser?) == null) {
                requestIndoorMesh(index)
            }
        }
    }

    /**
     * Unlike the network path, the in-flight mark is the tileCache entry itself, so hasMesh
     * already returns true while the download runs.
     */
    fun requestIndoorMesh(aToSync: Int) {
        if (!ready) return
        synchronized(tileCache) {
            val name = LinkNames.indoorName(aToSync)
            if (tileCache[name] == null) { // not requested, enqueue it and request
                tileCache.put(name, LinkHolder(null)) // mark it to prevent further requests
                requestResourceUpdate("linkmesh", aToSync, indoorCode!!, indoorPath!!,
                    KN_NETWORKLINK_INDOORMESH_PATH(aToSync),
                    KNHttpRequestType.KNHttpRequestType_Packet
                ) { aError, aDataDict ->
                    if (aError != null) {
                        // Dropping the placeholder on error lets a later call retry.
                        synchronized(tileCache) { tileCache.remove(name) }
                        return@requestResourceUpdate
                    }
                    (aDataDict!!["data"] as Serializable?)?.let { data ->
                        CoroutineScope(CacheDispatchers.cacheNetwork).async(
                            // failures of the background parse are dropped
                            CoroutineExceptionHandler { _, _ -> }
                        ) {
                            // The parsed tile replaces the placeholder; when the response had no
                            // data the placeholder stays and the tile is not requested again until
                            // it is evicted.
                            val value = LinkHolder(RouteLinkParser(data as ByteArray))
                            synchronized(tileCache) { tileCache.put(name, value) }
                        }.start()
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // lower level getter/utilities for attributes
    ///////////////////////////////////////////////////////////////////
    fun getAttributeAt(aId: Long, aPos: IntPoint): SafetyRouteLink? {
        // Reads header once into a local so the checks and the index use the same value.
        val headerAt = header
        if (headerAt == null || !ready || !GeometryUtil.containsIntPoint(headerAt.bound, aPos)) {
            return null
        }
        // Same column-major tile index as hasMeshAt, with aPos already inside the bound;
        // attributes are keyed by the id as a decimal string.
        val lvIndex = (aPos.x / headerAt.minLevel) * headerAt.lane + aPos.y / headerAt.maxLevel
        val table = tileCache[LinkNames.networkName(lvIndex)]?.link
        if (table != null) return table.linkMap[aId.toString()] as SafetyRouteLink?
        // prefetch the surrounding meshes
        val requestBound = MBR(
            IntPoint((aPos.x - 10), (aPos.y - 10)),
            IntPoint((aPos.x + 10), (aPos.y + 10))
        )
        // On a miss, tiles touching a 20 by 20 box around aPos are queued and null is returned; a
        // later call can find the attribute once the tile is parsed.
        prefetch(requestBound)
        return null
    }

    /**
     * aCompletion is not called when not ready or when aPos is outside the header bound; otherwise
     * it runs synchronously for a loaded tile, or later with the looked-up link or null.
     */
    fun getAttributeAtAsync(aId: Long, aPos: IntPoint, aCompletion: (SafetyRouteLink?) -> Unit) {
        val headerAt = header
        if (headerAt == null || !ready || !GeometryUtil.containsIntPoint(headerAt.bound, aPos)) {
            return
        }
        val lvIndex = (aPos.x / headerAt.minLevel) * headerAt.lane + aPos.y / headerAt.maxLevel
        tileCache[LinkNames.networkName(lvIndex)]?.link?.let { table ->
            aCompletion(table.linkMap[aId.toString()] as SafetyRouteLink?)
            return
        }
        // The completion gets null when the download fails, when another request for the tile is
        // pending, or when the tile is empty.
        requestNetworkLink(lvIndex, { _, aLinkData ->
            aCompletion(aLinkData?.linkMap?.get(aId.toString()) as SafetyRouteLink?)
        })
    }

    /**
     * Queues downloads for every tile in aMbr's clamped grid range that has no parsed link, using
     * the same range and numbering as getMeshesIn.
     */
    fun prefetch(aMbr: MBR) {
        if (!ready || header?.bound == null || !GeometryUtil.intersects(header!!.bound, aMbr)) return
        val cLeft = max(aMbr.min.x / header!!.minLevel, 0)
        val cRight = min(
            aMbr.max.x / header!!.minLevel.toLong(),
            header!!.linkType - 1.toLong()
        )
        val cTop = max(aMbr.min.y / header!!.maxLevel, 0)
        val cBottom = min(
            aMbr.max.y / header!!.maxLevel.toLong(),
            header!!.lane - 1.toLong()
        )
        var i = cLeft
        while (i <= cRight) {
            var j = cTop
            while (j <= cBottom) {
                // Here i is the column and j the row, so the index matches getMeshesIn's row + col
                // * lane.
                val index = (i * header!!.lane + j).toInt()
                // Tiles cached as empty also pass this test, but requestNetworkLink treats them as
                // hits and starts no download.
                if (tileCache[LinkNames.networkName(index)]?.link == null) {
                    requestNetworkLink(index, null) // request other mesh
                }
                j++
            }
            i++
        }
    }
}
