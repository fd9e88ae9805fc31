/*
 * Collects routes, markers and a min/max box, then reduces them to one bounding area for fitting
 * the map view. Callers fill it through the init and merge methods or the companion factories.
 * These append to the route and marker lists and widen min, max and mbr. The getMergeMBR variants
 * flatten the contents into MBR lists, with mergeType index 0 selecting markers, index 1 routes
 * and index 2 the stored mbr. getFitToBound and getScreenBound2 turn those boxes into Region
 * values and fold them with unionOf, while getScreenBound returns a plain RectF built from the
 * extremes.
 */
package com.brisavik.knsdk.map.knmaprenderer.objects

import android.graphics.RectF
import com.brisavik.knsdk.camera.CameraMatrices
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Collections

class KNMapCoordinateRegion {
    /**
     * Lower corner of the accumulated box; mergeWithMinMax only ever lowers each component, and
     * mbr is rebuilt from it together with max.
     */
    internal var min: FloatPoint? = null
    /**
     * Upper corner of the accumulated box, only ever raised by mergeWithMinMax.
     */
    internal var max: FloatPoint? = null

    /**
     * Null until an init or merge call; removeRoutes empties it but leaves it non-null, and
     * duplicate routes are kept.
     */
    internal var routes: ArrayList<KNRoute>? = null
    internal var markers: ArrayList<KNMapMarker>? = null
    /**
     * Integer copy of min and max, truncated toward zero by toInt, so (1.9, -1.9) becomes (1, -1);
     * the getMergeMBR variants add it when flag 2 is set.
     */
    internal var mbr: MBR? = null

    /**
     * Anchor point plus signed offsets to each edge; an edge lies at coordinate plus its offset,
     * so a region at x 10 with left -5 and right 5 spans 5 to 15.
     */
    data class Region(
        val coordinate: FloatPoint, // 기준 점 (항상 여기서 계산함)
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float
    ) {
        /**
         * Takes min and max per axis so the rectangle stays ordered even when an offset pair is
         * reversed; for example top 4 and bottom -4 give a top of coordinate.y - 4.
         */
        fun toRectF(): RectF {
            return RectF(
                kotlin.math.min(coordinate.x + left, coordinate.x + right),
                kotlin.math.min(coordinate.y + top, coordinate.y + bottom),
                kotlin.math.max(coordinate.x + left, coordinate.x + right),
                kotlin.math.max(coordinate.y + top, coordinate.y + bottom),
            )
        }
    }

    // 목록의 모든 영역을 합친 하나의 영역
    private fun unionOf(list: ArrayList<Region>): Region {
        // Works on a copy so the caller's list order is untouched. The list must not be empty,
        // because first() and last() would throw NoSuchElementException; both callers only reach
        // here with at least one region.
        val regions = ArrayList(list)
        Collections.sort(regions, byLeft)
        // byLeft sorts ascending by left edge, so the first entry normally holds the smallest one;
        // the check below keeps whichever end has the smaller edge.
        val byLeftFirst = regions.first()
        val byLeftLast = regions.last()

        val minLeft =
            if (byLeftFirst.coordinate.x + byLeftFirst.left > byLeftLast.coordinate.x + byLeftLast.left)
                byLeftLast
            else
                byLeftFirst

        // byTop orders by negated top edge, that is descending, so the smallest top edge sits at
        // the end and is picked by the check below.
        Collections.sort(regions, byTop)
        val byTopFirst = regions.first()
        val byTopLast = regions.last()

        val minTop =
            if (byTopFirst.coordinate.y + byTopFirst.top > byTopLast.coordinate.y + byTopLast.top)
                byTopLast
            else
                byTopFirst


        // byRight and byBottom sort ascending, so the last element has the largest right or bottom
        // edge.
        Collections.sort(regions, byRight)
        val byRightLast = regions.last()

        Collections.sort(regions, byBottom)
        val byBottomLast = regions.last()

        // The result takes its anchor from the regions with the smallest left and top edges and
        // keeps their left and top offsets, so those edges stay where they were.
        val coordinate =
            FloatPoint(
                minLeft.coordinate.x,
                minTop.coordinate.y
            )
        // Right and bottom offsets are shifted into the new anchor's frame. Example: the anchor x
        // is 10, and the farthest-right region is anchored at 30 with right 8; dl is 20, right
        // becomes 28, and the edge stays at 38.
        val dl = byRightLast.coordinate.x - coordinate.x
        val dt = byBottomLast.coordinate.y - coordinate.y

        return Region(
            coordinate, minLeft.left, minTop.top, byRightLast.right + dl, byBottomLast.bottom + dt
        )
    }

    /**
     * These comparators are property initializers, so they exist from construction even though
     * unionOf is declared above them.
     */
    private val byLeft = Comparator<Region> { lhs, rhs -> compareLeft(lhs, rhs) }
    val byTop = Comparator<Region> { lhs, rhs -> compareTop(lhs, rhs) }
    val byRight = Comparator<Region> { lhs, rhs -> compareRight(lhs, rhs) }
    val byBottom = Comparator<Region> { lhs, rhs -> compareBottom(lhs, rhs) }

    private val byMinX = Comparator<MBR> { lhs, rhs -> compareMinX(lhs, rhs) }
    private val byMaxX = Comparator<MBR> { lhs, rhs -> compareMaxX(lhs, rhs) }
    private val byMinY = Comparator<MBR> { lhs, rhs -> compareMinY(lhs, rhs) }
    val byMaxY = Comparator<MBR> { lhs, rhs -> compareMaxY(lhs, rhs) }

    /**
     * Copies routes and markers into new lists holding the same element objects, and rebuilds min,
     * max and mbr through mergeWithMinMax; an mbr set without min and max is not carried over.
     */
    internal fun clone(): KNMapCoordinateRegion {
        val region = KNMapCoordinateRegion()
        region.mergeWithRegion(this)
        return region
    }

    internal fun getFitToBound(
        screenRect: RectF,
        mapScale: Float = 1.0f,
        knMapControlManager: KNMapControlManager
    ): Region? {
        // The stored mbr lands in the route list here, so it is framed together with the routes.
        val (routeMbrs, markerMbrs) = getMergeMBR(screenRect, scale = mapScale)

        // With no routes, no stored box and no marker that yields an MBR, there is nothing to fit,
        // so null is returned.
        if (routeMbrs.size + markerMbrs.size == 0) {
            return null
        }

        val list = ArrayList<Region>()

        val sortedMbrs = ArrayList(routeMbrs)
        // Marker offsets are divided by the pixel size of 0.5 dip and multiplied by mapScale.
        // Example: with dipScale 1.5 and mapScale 2, an offset of 30 becomes 40.
        val dipScale = knMapControlManager.localDipUtils.dipToPx(0.5f)

        // Each marker becomes a region anchored at its coordinate, with its MBR corners as edge
        // offsets.
        markerMbrs.forEach {
            list.add(
                Region(
                    it.first,
                    it.second.min.x.toFloat() / dipScale * mapScale,
                    it.second.min.y.toFloat() / dipScale * mapScale,
                    it.second.max.x.toFloat() / dipScale * mapScale,
                    it.second.max.y.toFloat() / dipScale * mapScale,
                )
            )
        }

        // Only markers contributed, so the list is already non-empty and is folded directly.
        if (routeMbrs.isEmpty()) {
            return unionOf(list)
        }

        // Sorting one copy four times picks the boxes holding the extreme min.x, max.x, min.y and
        // max.y; lastIdx is valid because routeMbrs is non-empty here.
        val lastIdx = routeMbrs.size - 1
        Collections.sort(sortedMbrs, byMinX)
        val minX = sortedMbrs[0]
        Collections.sort(sortedMbrs, byMaxX)
        val maxX = sortedMbrs[lastIdx]
        Collections.sort(sortedMbrs, byMinY)
        val minY = sortedMbrs[0]
        Collections.sort(sortedMbrs, byMaxY)
        val maxY = sortedMbrs[lastIdx]


        // Each extreme takes the larger or smaller of the chosen box's two corners, so a box whose
        // min and max are swapped still contributes its outer edge.
        val mx = kotlin.math.max(maxX.max.x, maxX.min.x).toFloat()
        val mx2 = kotlin.math.min(minX.max.x, minX.min.x).toFloat()
        val my = kotlin.math.max(maxY.max.y, maxY.min.y).toFloat()
        val my2 = kotlin.math.min(minY.max.y, minY.min.y).toFloat()

        // Half extents turn the combined route box into a centered region. Example: x from 100 to
        // 300 gives xc 100, an anchor x of 200, left -100 and right 100.
        val xc = (mx - mx2) / 2f
        val yc = (my - my2) / 2f
        list.add(
            Region(
                coordinate = FloatPoint(
                    mx2 + xc,
                    my2 + yc
                ),
                left = -xc,
                top = -yc,
                right = xc,
                bottom = yc
            )
        )


        return unionOf(list)
    }


    /**
     * Gathers the same sources as getMergeMBR into one flat list, but calls the markers' getMbr
     * with a third argument of true; mergeType needs at least three entries or indexing throws.
     */
    internal fun getMergeImageMapMBR(
        rectF: RectF,
        mergeType: BooleanArray = booleanArrayOf(true, true, true),
        scale: Float = 0.5f
    ): List<MBR> {
        val list = ArrayList<MBR>()

        if (mergeType[0]) {
            markers?.forEach {
                it.getMbr(scale, rectF, true)?.also { mbr ->
                    list.add(mbr)
                }
            }
        }

        if (mergeType[1]) {
            routes?.forEach {
                // A route without shape or polyline gets -1 and is skipped like an empty one;
                // otherwise the box covers indices 0 to count - 1.
                val count = it.shape?.polyline?.count ?: -1
                if (count > 0) list.add(it.mbrOfRange(0, count - 1))
            }
        }

        if (mergeType[2]) {
            mbr?.also { list.add(it) }
        }

        return list
    }

    /**
     * @return FirstParam - [routes]와 영역의 MBR , SecondParam - [markers]의 위치와 대응하는 MBR
     */
    internal fun getMergeMBR(
        rectF: RectF,
        mergeType: BooleanArray = booleanArrayOf(true, true, true),
        scale: Float = 0.5f
    ): Pair<List<MBR>, List<Pair<FloatPoint, MBR>>> {
        // Route boxes and the stored mbr share one list, while each marker box is paired with the
        // marker coordinate because callers use that box as offsets from the point.
        val list = ArrayList<MBR>()
        val marksAndBoundary = ArrayList<Pair<FloatPoint, MBR>>()

        if (mergeType[0]) {
            markers?.forEach {
                it.getMbr(scale, rectF)?.also { mbr ->
                    marksAndBoundary.add(it.coordinate to mbr)
                }
            }
        }

        if (mergeType[1]) {
            routes?.forEach {
                val count = it.shape?.polyline?.count ?: -1
                if (count > 0) list.add(it.mbrOfRange(0, count - 1))
            }
        }

        if (mergeType[2]) {
            mbr?.also { list.add(it) }
        }

        return list to marksAndBoundary
    }

    /**
     * Unlike getFitToBound, this takes min.x, min.y, max.x and max.y straight from the extreme
     * boxes without reordering a box's corners.
     */
    internal fun getScreenBound(renderer: AbstractMapRenderer): RectF {
        // The sorts work on a copy. An empty merge result makes sortedMbrs[0] throw
        // IndexOutOfBoundsException.
        val mergeMBR = getMergeMBR(renderer)
        val sortedMbrs = ArrayList(mergeMBR)
        Collections.sort(sortedMbrs, byMinX)
        val minX = sortedMbrs[0]
        Collections.sort(sortedMbrs, byMaxX)
        val maxX = sortedMbrs[mergeMBR.size - 1]
        Collections.sort(sortedMbrs, byMinY)
        val minY = sortedMbrs[0]
        Collections.sort(sortedMbrs, byMaxY)
        val maxY = sortedMbrs[mergeMBR.size - 1]

        return RectF(
            minX.min.x.toFloat(),
            minY.min.y.toFloat(),
            maxX.max.x.toFloat(),
            maxY.max.y.toFloat(),
        )
    }

    /**
     * Follows the same flow as getFitToBound, but anchors are first projected to screen space,
     * through externalPrevMatrix when given and knMapControlManager.katecToScreen otherwise.
     */
    internal fun getScreenBound2(
        screenRect: RectF,
        mapScale: Float,
        knMapControlManager: KNMapControlManager,
        externalPrevMatrix: CameraMatrices? = null
    ): Region? {
        val (routeMbrs, markerMbrs) = getMergeMBR(screenRect, scale = mapScale)
        if (routeMbrs.size + markerMbrs.size == 0) {
            return null
        }

        val list = ArrayList<Region>()

        val sortedMbrs = ArrayList(routeMbrs)

        // Marker edge offsets are used as they are, with no dip or scale conversion.
        markerMbrs.forEach {
            list.add(
                Region(
                    coordinate = externalPrevMatrix?.mapToScreen(it.first) ?: knMapControlManager.katecToScreen(
                        it.first),
                    left = it.second.min.x.toFloat(),
                    top = it.second.min.y.toFloat(),
                    right = it.second.max.x.toFloat(),
                    bottom = it.second.max.y.toFloat(),
                )
            )
        }

        if (routeMbrs.isEmpty()) {
            return unionOf(list)
        }

        // Same extreme search as in getFitToBound, done in map coordinates before projection.
        val lastIdx = routeMbrs.size - 1
        Collections.sort(sortedMbrs, byMinX)
        val minX = sortedMbrs[0]
        Collections.sort(sortedMbrs, byMaxX)
        val maxX = sortedMbrs[lastIdx]
        Collections.sort(sortedMbrs, byMinY)
        val minY = sortedMbrs[0]
        Collections.sort(sortedMbrs, byMaxY)
        val maxY = sortedMbrs[lastIdx]


        val mx = kotlin.math.max(maxX.max.x, maxX.min.x).toFloat()
        val mx2 = kotlin.math.min(minX.max.x, minX.min.x).toFloat()
        val my = kotlin.math.max(maxY.max.y, maxY.min.y).toFloat()
        val my2 = kotlin.math.min(minY.max.y, minY.min.y).toFloat()

        // Both corners of the route box are projected, and half their difference becomes the
        // buffer; the anchor is the projected first corner plus the buffer. Example: corners
        // landing at (100, 400) and (300, 200) give buffer (100, -100) and anchor (200, 300), so
        // top and bottom come out reversed, which toRectF reorders.
        val mbrRt = FloatPoint(mx2, my2)
        val target = externalPrevMatrix?.mapToScreen(mbrRt) ?: knMapControlManager.katecToScreen(mbrRt)
        val buffer = (externalPrevMatrix?.mapToScreen(FloatPoint(
            mx, my
        )) ?: knMapControlManager.katecToScreen(FloatPoint(
            mx, my
        ))).minus(target).div(2f)

        list.add(
            Region(
                coordinate = target.plus(buffer),
                left = -buffer.x,
                top = -buffer.y,
                right = buffer.x,
                bottom = buffer.y
            )
        )


        return unionOf(list)
    }

    /**
     * Replaces min and max rather than merging them, and builds a new mbr object; returns this so
     * calls can chain.
     */
    fun initWithMinMax(min: FloatPoint, max: FloatPoint): KNMapCoordinateRegion {
        this.min = min
        this.max = max
        mbr = MBR(
            IntPoint(this.min!!.x.toInt(), this.min!!.y.toInt()),
            IntPoint(this.max!!.x.toInt(), this.max!!.y.toInt())
        )
        return this
    }

    /**
     * Replaces any earlier routes with a new list holding the given ones; the caller's list itself
     * is not kept.
     */
    fun initWithRoute(routes: List<KNRoute>): KNMapCoordinateRegion {
        this.routes = ArrayList()
        this.routes!!.addAll(routes)
        return this
    }

    fun initWithMarkers(markers: List<KNMapMarker>): KNMapCoordinateRegion {
        this.markers = ArrayList()
        this.markers!!.addAll(markers)
        return this
    }

    /**
     * Widens the box componentwise. Example: a current min of (5, 8) merged with (7, 2) becomes
     * (5, 2).
     */
    fun mergeWithMinMax(min: FloatPoint, max: FloatPoint) {
        if (this.min == null) {
            this.min = min
        } else {
            this.min = FloatPoint(
                kotlin.math.min(min.x, this.min!!.x),
                kotlin.math.min(min.y, this.min!!.y)
            )
        }
        if (this.max == null) {
            this.max = max
        } else {
            this.max = FloatPoint(
                kotlin.math.max(max.x, this.max!!.x),
                kotlin.math.max(max.y, this.max!!.y)
            )
        }
        // After the assignments above, min and max are non-null, so mbr is created on first use
        // and otherwise updated in place through set, keeping the same MBR object.
        if (mbr == null && this.min != null && this.max != null) {
            mbr = MBR(
                IntPoint(this.min!!.x.toInt(), this.min!!.y.toInt()),
                IntPoint(this.max!!.x.toInt(), this.max!!.y.toInt())
            )
        } else if (mbr != null && this.min != null && this.max != null) {
            mbr!!.set(
                IntPoint(this.min!!.x.toInt(), this.min!!.y.toInt()),
                IntPoint(this.max!!.x.toInt(), this.max!!.y.toInt())
            )
        }
    }

    /**
     * Appends without checking for duplicates, creating the list on first use.
     */
    fun mergeWithRoutes(routes: List<KNRoute>) {
        if (this.routes == null) {
            this.routes = ArrayList()
        }
        this.routes!!.addAll(routes)
    }

    fun mergeWithMarkers(markers: List<KNMapMarker>) {
        if (this.markers == null) {
            this.markers = ArrayList()
        }
        this.markers!!.addAll(markers)
    }

    /**
     * min and max are merged only when the other region has both; routes and markers are appended
     * independently.
     */
    fun mergeWithRegion(region: KNMapCoordinateRegion) {
        if (region.routes != null) {
            mergeWithRoutes(region.routes!!)
        }
        if (region.markers != null) {
            mergeWithMarkers(region.markers!!)
        }
        if (region.min != null && region.max != null) {
            mergeWithMinMax(region.min!!, region.max!!)
        }
    }

    internal fun removeRoutes() {
        routes?.clear()
    }

    /**
     * ArrayList.remove drops only the first equal element; nothing happens when markers is null or
     * the marker is absent.
     */
    internal fun removeMarker(marker: KNMapMarker) {
        markers?.remove(marker)
    }

    internal fun removeMarkerAll() {
        markers?.clear()
    }

    /**
     * Renderer-based variant returning one list: markers first, boxed by getMbr(renderer), then
     * routes, then the stored mbr.
     */
    internal fun getMergeMBR(
        renderer: AbstractMapRenderer, mergeType: BooleanArray =
            booleanArrayOf(true, true, true)
    ):
        List<MBR> {
        val list: MutableList<MBR> = ArrayList()
        if (mergeType[0]) {
            markers?.forEach {
                val mbr = it.getMbr(renderer)
                if (mbr != null) {
                    list.add(
                        mbr
                    )
                }
            }
        }
        if (mergeType[1]) {
            routes?.forEach {
                val count = it.shape?.polyline?.count ?: -1
                if (count > 0) list.add(it.mbrOfRange(0, count - 1))
            }
        }
        if (mergeType[2] && mbr != null) {
            list.add(
                mbr!!
            )
        }
        return list
    }

    // region :: 정렬용 comparator
    private fun compareLeft(lhs: Region, rhs: Region): Int {
        return (lhs.coordinate.x + lhs.left).compareTo((rhs.coordinate.x + rhs.left))
    }

    private fun compareTop(lhs: Region, rhs: Region): Int {
        // Negation makes this sort descending by top edge, so the largest y + top comes first.
        return (-(lhs.coordinate.y + lhs.top)).compareTo((-(rhs.coordinate.y + rhs.top)))
    }

    private fun compareRight(lhs: Region, rhs: Region): Int {
        return (lhs.coordinate.x + lhs.right).compareTo((rhs.coordinate.x + rhs.right))
    }

    private fun compareBottom(lhs: Region, rhs: Region): Int {
        return (lhs.coordinate.y + lhs.bottom).compareTo((rhs.coordinate.y + rhs.bottom))
    }

    private fun compareMinX(lhs: MBR, rhs: MBR): Int {
        // The MBR comparators compare the integer corner fields directly.
        return lhs.min.x.compareTo(rhs.min.x)
    }

    private fun compareMaxX(lhs: MBR, rhs: MBR): Int {
        return lhs.max.x.compareTo(rhs.max.x)
    }

    private fun compareMinY(lhs: MBR, rhs: MBR): Int {
        return lhs.min.y.compareTo(rhs.min.y)
    }

    private fun compareMaxY(lhs: MBR, rhs: MBR): Int {
        return lhs.max.y.compareTo(rhs.max.y)
    }

    private fun comparePairsByX(
        lhs: Pair<FloatPoint, MBR>,
        rhs: Pair<FloatPoint, MBR>
    ): Int {
        // Both pair comparators order by the point's x and ignore the MBR.
        return lhs.first.x.compareTo(rhs.first.x)
    }

    private fun comparePairsByXAlt(
        lhs: Pair<FloatPoint, MBR>,
        rhs: Pair<FloatPoint, MBR>
    ): Int {
        return lhs.first.x.compareTo(rhs.first.x)
    }

    // endregion
    companion object {
        /**
         * Each factory creates a fresh region and applies the matching member initializer.
         */
        fun initWithRoute(routes: List<KNRoute>): KNMapCoordinateRegion {
            return KNMapCoordinateRegion().initWithRoute(routes)
        }

        fun initWithMarkers(markers: List<KNMapMarker>): KNMapCoordinateRegion {
            return KNMapCoordinateRegion().initWithMarkers(markers)
        }

        fun initWithMinMax(min: FloatPoint, max: FloatPoint): KNMapCoordinateRegion {
            return KNMapCoordinateRegion().initWithMinMax(min, max)
        }
    }
}
