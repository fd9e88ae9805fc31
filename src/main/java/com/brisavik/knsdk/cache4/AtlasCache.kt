/*
 * Packs small ARGB_8888 bitmaps into 512x512 atlases, compresses each full atlas into a
 * CompressedBitmap, and serves lookups by name as an atlas id plus a region. cacheBitmap copies
 * the bitmap and queues insertIntoAtlas on one background thread. insertIntoAtlas asks
 * allocateRegion for the smallest free tree node that fits, splits that node and copies the pixels
 * in. When nothing fits, allocateRegion compresses the current atlas, publishes its regionMap into
 * atlasEntries, writes it to dumpDir and starts a fresh atlas. A name is visible to getCacheEntry
 * only after its atlas is compressed or loaded by loadDumpedAtlases, and setDumpDir must run
 * before either of those touches disk.
 */
package com.brisavik.knsdk.cache4

import android.graphics.Bitmap
import android.os.Debug
import com.brisavik.knsdk.KNPOISize
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.region.BitmapAtlasEntry
import com.brisavik.knsdk.region.RegionTree
import com.brisavik.knsdk.region.TreeNode
import com.brisavik.knsdk.map.etc2compression.CompressedBitmap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Calendar
import java.util.Stack
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AtlasCache {
    companion object {
        /**
         * Payload of a tree node: a region of the atlas and whether it is taken or has been split;
         * allocateRegion offers only unoccupied nodes.
         */
        data class OccupyingInfo(
            val region: BitmapAtlasEntry = BitmapAtlasEntry(),
            var occupied: Boolean = false
        ) : Serializable

        /**
         * Heap limit in bytes, compared against PSS-based usage before an atlas is allocated or
         * compressed.
         */
        private val maxMemory = Runtime.getRuntime().maxMemory()

        /**
         * Guillotine layout of the atlas being filled; allocateRegion replaces its root with one
         * free 512x512 node for every new atlas.
         */
        private val regionTree = RegionTree<OccupyingInfo>()

        /**
         * A single thread runs every insertIntoAtlas, so atlas, regionMap and regionTree are
         * changed by one thread at a time.
         */
        private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

        private val regionMapLock = Any()
        /**
         * Names placed in the atlas being filled; it gets a new map with each new atlas and is
         * copied into atlasEntries when that atlas is compressed.
         */
        internal lateinit var regionMap: HashMap<String, BitmapAtlasEntry>

        private lateinit var atlas: Bitmap
        /**
         * Each new id is the current size, taken under regionMapLock, so ids run 0, 1, 2 in the
         * order atlases are added.
         */
        val atlasBufferList: ConcurrentHashMap<Int, CompressedBitmap> = ConcurrentHashMap()

        // name -> (index into atlasBufferList, region inside that atlas)
        private val atlasEntries: ConcurrentHashMap<String, Pair<Int, BitmapAtlasEntry>> = ConcurrentHashMap()

        // true while no uncompressed atlas is being filled
        private var atlasPending = true

        private lateinit var dumpDir: String

        /**
         * Orders candidates by width, then by height, ascending, so first() is the narrowest fit;
         * nodes of equal size compare as 0, and the TreeSet keeps only the first one added.
         */
        private fun compareNodes(e1: TreeNode<OccupyingInfo>, e2: TreeNode<OccupyingInfo>): Int {
            val r1 = e1.value.region
            val r2 = e2.value.region

            return when {
                r1.width() < r2.width() -> -1
                r1.width() > r2.width() -> 1
                r1.height() < r2.height() -> -1
                r1.height() > r2.height() -> 1
                else -> 0
            }
        }

        fun setDumpDir(dir: String) {
            dumpDir = dir
        }

        /**
         * Runs on the executor thread and recycles bitmap at the end. atlasPending is tested first
         * because regionMap is uninitialized before the first atlas exists; the check skips a name
         * already in the atlas being filled.
         */
        private fun insertIntoAtlas(key: String, bitmap: Bitmap) {
            if (!atlasPending && Companion.regionMap.containsKey(key)) {
                return
            }
            // Null means there was too little heap headroom for a new atlas, so the bitmap is not
            // cached.
            val fit = allocateRegion(bitmap.width, bitmap.height) ?: return
            val oc = fit.value
            oc.occupied = true
            val original = oc.region
            val fitWidth = original.width() == bitmap.width
            val fitHeight = original.height() == bitmap.height
            val fitted: BitmapAtlasEntry

            // Split the free region so the bitmap takes its top-left corner
            when {
                // An exact fit only marks the node occupied and adds no children.
                fitWidth && fitHeight -> fitted = original
                // A wider-than-tall region is cut into an occupied column of the bitmap's width
                // and the free remainder to its right; the column is then cut into the bitmap's
                // cell and a free part below it.
                original.width() > original.height() -> {
                    val upper = BitmapAtlasEntry(original.left, original.top, original.left + bitmap.width, original.bottom)
                    val upperNode = TreeNode(OccupyingInfo(upper, true))
                    fit.left = upperNode

                    if (!fitHeight) {
                        val left = BitmapAtlasEntry(upper.left, upper.top, upper.right, upper.top + bitmap.height)
                        upperNode.left = TreeNode(OccupyingInfo(left, true))

                        val right = BitmapAtlasEntry(upper.left, upper.top + bitmap.height, upper.right, upper.bottom)
                        upperNode.right = TreeNode(OccupyingInfo(right, false))

                        fitted = left
                    } else
                        fitted = upper

                    val lower = BitmapAtlasEntry(original.left + bitmap.width, original.top, original.right, original.bottom)
                    fit.right = TreeNode(OccupyingInfo(lower, false))
                }
                else -> {
                    // Otherwise a row of the bitmap's height is cut first. Example: a 100x60
                    // bitmap in a free 512x512 root gives the occupied row (0,0,512,60), the cell
                    // (0,0,100,60), free (100,0,512,60) to its right and free (0,60,512,512)
                    // below.
                    val left = BitmapAtlasEntry(original.left, original.top, original.right, original.top + bitmap.height)
                    val leftNode = TreeNode(OccupyingInfo(left, true))
                    fit.left = leftNode

                    if (!fitWidth) {
                        val upper = BitmapAtlasEntry(left.left, left.top, left.left + bitmap.width, left.bottom)
                        leftNode.left = TreeNode(OccupyingInfo(upper, true))

                        val lower = BitmapAtlasEntry(left.left + bitmap.width, left.top, left.right, left.bottom)
                        leftNode.right = TreeNode(OccupyingInfo(lower, false))

                        fitted = upper
                    } else
                        fitted = left

                    val right = BitmapAtlasEntry(original.left, original.top + bitmap.height, original.right, original.bottom)
                    fit.right = TreeNode(OccupyingInfo(right, false))
                }
            }
            // atlasEntries learns of this cell only when the atlas is compressed.
            regionMap[key] = fitted
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // Pixels go row by row, with a stride equal to the bitmap width, to the cell's
            // top-left corner.
            atlas.setPixels(pixels, 0, bitmap.width, fitted.left, fitted.top, bitmap.width, bitmap.height)
            bitmap.recycle()
        }

        /**
         * Writes the compressed atlas and then its name map as two serialized objects, the order
         * in which loadDumpedAtlases reads them. The path is dumpDir followed directly by the
         * epoch seconds, so dumpDir needs a trailing separator for the file to land inside it.
         */
        private fun saveAtlas(compressedBitmap: CompressedBitmap, map: HashMap<String, BitmapAtlasEntry>) {
            val calendar = Calendar.getInstance()
            val epoch = CalendarUtils.toEpochSeconds(calendar)
            val dumpPath = "$dumpDir$epoch.atlas"
            val file = File(dumpPath)

            file.parentFile?.mkdirs()

            val fos = FileOutputStream(file)
            val oos = ObjectOutputStream(fos)
            oos.writeObject(compressedBitmap)
            oos.writeObject(map)
            oos.close()
            fos.close()
        }

        /**
         * Registers each usable dump file as a new atlas id. Files whose names are not numbers are
         * left alone; old or unreadable dumps, and dumps that are not 512x512, are deleted.
         */
        fun loadDumpedAtlases() {
            val file = File(dumpDir)

            val calendar = Calendar.getInstance()
            val epoch = CalendarUtils.toEpochSeconds(calendar)

            file.walk().forEach {
                if (it.isDirectory) return@forEach

                // dumps older than 28 days are discarded
                if ((it.nameWithoutExtension.toLongOrNull() ?: return@forEach) + 2419200 < epoch) {
                    it.delete()
                    return@forEach
                }

                var fis: FileInputStream? = null
                var ois: ObjectInputStream? = null

                var compressedBitmap: CompressedBitmap? = null
                var regionMap: HashMap<String, BitmapAtlasEntry>? = null

                try {
                    fis = FileInputStream(it)
                    ois = ObjectInputStream(fis)

                    try {
                        compressedBitmap = ois.readObject() as? CompressedBitmap
                        regionMap = ois.readObject() as? HashMap<String, BitmapAtlasEntry>
                    } catch (ignored: Throwable) {}
                } catch (ignored: Throwable) {}

                ois?.close()
                fis?.close()

                if (compressedBitmap == null || regionMap == null
                        || compressedBitmap.imgWidth != 512
                        || compressedBitmap.imgHeight != 512) {
                    it.delete()
                    return@forEach
                }

                synchronized(regionMapLock) {
                    // Uses the same id rule as allocateRegion; when a name appears in several
                    // dumps, the file processed last wins.
                    val id = atlasBufferList.size
                    atlasBufferList[id] = compressedBitmap

                    regionMap.forEach { (t, u) -> atlasEntries[t] = Pair(id, u) }
                }
            }
        }

        /**
         * Returns either a free node that fits or a fresh atlas root. The search descends only
         * through occupied nodes, since free nodes are leaves, and skips any subtree whose region
         * is already too small in either dimension.
         */
        private fun allocateRegion(width: Int, height: Int): TreeNode<OccupyingInfo>? {
            if (!atlasPending) {
                val fitNodes = TreeSet<TreeNode<OccupyingInfo>> { e1, e2 -> compareNodes(e1, e2) }

                regionTree.root?.let { root ->
                    val nodes = Stack<TreeNode<OccupyingInfo>>()
                    nodes.push(root)
                    while (nodes.isNotEmpty()) {
                        val node = nodes.pop()
                        val oc = node.value
                        if (oc.region.width() < width || oc.region.height() < height)
                            continue
                        if (!oc.occupied)
                            fitNodes.add(node)
                        else {
                            node.left?.let { nodes.push(it) }
                            node.right?.let { nodes.push(it) }
                        }
                    }
                }

                if (fitNodes.isNotEmpty())
                    return fitNodes.first()

                // The current atlas is full: compress and keep it before starting a new one
                if (!atlas.isRecycled) {
                    run compress@{
                        try {
                            val atlasByteCount = CompressedBitmap.getCompressedSize(atlas)

                            val memoryInfo = Debug.MemoryInfo()
                            Debug.getMemoryInfo(memoryInfo)
                            // PSS fields are in KiB, so multiplying by 1024 gives bytes.
                            val heapUsageByte = (memoryInfo.totalPss + memoryInfo.otherPss) * 1024

                            // Compression needs room for the compressed size plus a 32 KiB margin.
                            // Returning here leaves the run block before recycle, so the full
                            // atlas is not recycled and its names never reach atlasEntries.
                            if (maxMemory - heapUsageByte < atlasByteCount + 32768) {
                                return@compress
                            }
                            val compressedBitmap = CompressedBitmap(atlas)

                            synchronized(regionMapLock) {
                                val id = atlasBufferList.size
                                atlasBufferList[id] = compressedBitmap

                                regionMap.forEach { (t, u) -> atlasEntries[t] = Pair(id, u) }
                            }
                            saveAtlas(compressedBitmap, regionMap)
                        } catch (ignored: Throwable) {}
                        // Reached after compression either succeeds or throws.
                        atlas.recycle()
                    }
                }
                // Forces the code below to build a new atlas.
                atlasPending = true
            }
            val memoryInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memoryInfo)
            val heapUsageByte = (memoryInfo.totalPss + memoryInfo.otherPss) * 1024

            // a 512x512 ARGB_8888 atlas plus a 32 KiB margin
            if (maxMemory - heapUsageByte < 1081344)
                return null

            atlas = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
            Companion.regionMap = HashMap()

            // The root covers the whole atlas and is returned unoccupied, so insertIntoAtlas
            // splits it like any other free node.
            val node = TreeNode(OccupyingInfo(BitmapAtlasEntry(0, 0, 512, 512), false))
            regionTree.root = node

            atlasPending = false
            return node
        }

        /**
         * Rejects recycled bitmaps, other configs, bitmaps above 512 in either dimension, and
         * names already in a compressed atlas. The copy lets the caller keep or recycle its own
         * bitmap while the background thread works.
         */
        fun cacheBitmap(name: String, bitmap: Bitmap) {
            if (bitmap.isRecycled
                    || bitmap.config != Bitmap.Config.ARGB_8888
                    || bitmap.width > 512 || bitmap.height > 512
                    || atlasEntries.containsKey(name)) {
                return
            }
            val copy = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)

            executor.execute { insertIntoAtlas(name, copy) }
        }

        /**
         * Returns null for unknown names and for names still in the atlas being filled.
         */
        fun getCacheEntry(name: String): Pair<Int, BitmapAtlasEntry>? {
            return atlasEntries[name]
        }

        /**
         * Hashes the name joined directly to the enum constant's name, so different pairs can
         * produce the same Int.
         */
        fun makeKey(name: String, type: KNPOISize): Int {
            return "$name${type.name}".hashCode()
        }
    }
}
