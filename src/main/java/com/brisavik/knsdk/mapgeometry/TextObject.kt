/*
 * Holds one map label: its text lines, placement rectangles, style, score and fade timer.
 * compareTo orders labels for drawing or placement. buildCacheKey builds and caches string keys
 * from zoom, text and style layer. The scale field records the zoom that was last used for either
 * key.
 */
package com.brisavik.knsdk.mapgeometry

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.knmapglrammanager.IKNImageFader
import com.brisavik.knsdk.style.StyleLayer

class TextObject: MapObjectBase() , Comparable<Any>, IKNImageFader {

    var visible = false

    /**
     * Only the lines setter writes hasText. It is true when at least one line is non-blank, so
     * editing elements of the array in place does not update it.
     */
    var hasText = false
        private set

    var lines:Array<String?>? = null
        set(value) {
            field = value
            hasText = value?.any { !it.isNullOrBlank() } ?: false
        }

    /**
     * Fade timer required by IKNImageFader.
     */
    override var timer = 0.toLong()

    var transform: FloatArray? = null
    var indices: ShortArray? = null
    var state: Int = -1

    val bounds = RectF(0F, 0f, 0f, 0f)
    val hitBounds = RectF(0F, 0f, 0f, 0f)
    val baseCorners: FloatArray = FloatArray(8)
    val rotatedCorners = FloatArray(8)
    val cornerCoords = FloatArray(8 * 2)

    var priority: Int = 0
    var score: Float = 0.0f

    var style: StyleLayer? = null

    var cacheKey: String? = null

    var zoomCacheKey: String? = null

    var position = FloatPoint()

    var poiId: Long = -1

    var scale = -1.0f

    val anchor = FloatPoint(0f, 0f)
    var index: Int = -1
    var offset = FloatPoint(0f, 0f)

    val labelBounds = RectF(0f, 0f, 0f, 0f)
    var width: Int = 0

    /**
     * Orders labels by ascending style index when both have a style. Then the higher score comes
     * first. Then a label with text comes before one without. Two text labels then compare their
     * first lines. Example: equal style and score, first lines "B" and "A", gives a positive
     * result, so "A" sorts first.
     */
    override fun compareTo(other: Any): Int {
        // A non-TextObject argument throws ClassCastException.
        val rhs = other as TextObject

        var result =
            if (this.style != null && rhs.style != null) {
                this.style!!.index - rhs.style!!.index
            } else {
                0
            }

        if (result == 0) {
            if (this.score < rhs.score) {
                result = 1
            } else if (this.score > rhs.score) {
                result = -1
            } else {
                if (this.hasText && rhs.hasText) {
                    // hasText is true only when lines was set non-null, so lines!! here follows
                    // from the checks above.
                    result = (this.lines!![0] ?: "").compareTo(rhs.lines!![0] ?: "")
                } else if (this.hasText) {
                    result = -1
                } else if (rhs.hasText) {
                    result = 1
                }
            }
        }
        return result
    }

    override fun toString(): String
    {
        return "KNMapObjectText(poiId=$poiId, score=$score, pos=$position, text=${lines?.forEach { "$it " }}"
    }

    /**
     * Returns the cached key for the given zoom, rebuilding it when the zoom changed.
     */
    fun buildCacheKey(
        zoom: Float,
        ignoreStyle: Boolean
    ): String
    {
        // zoomChanged is set when the stored key's (zoomCacheKey if ignoreStyle, else cacheKey) part
        // before the first "_" does not contain zoom as text, e.g. "12.0" against zoom 13.0.
        var zoomChanged = false
        // Example: a stored key "12.0_…" checked against zoom 13.0 has a first segment without
        // "13.0", so zoomChanged becomes true.
        if (((if (ignoreStyle) zoomCacheKey else cacheKey) != null))
        {
            (if (ignoreStyle) zoomCacheKey else cacheKey)?.split("_")
                ?.firstOrNull()?.let()
            {
                zoomChanged = !it.contains(zoom.toString())
            }
        }


        // Key format is zoom_lines_ignoreStyle_layerKey, e.g. "12.0_A, B_true_road"; null lines or
        // style give "null". The string is interned, so equal keys share one instance.
        return if (ignoreStyle)
        {
            // Both branches compare against the same scale field. After the other key has updated
            // scale, zoomChanged is what detects that this key is stale.
            if (zoomCacheKey == null || scale != zoom || zoomChanged)
            {
                scale = zoom
                (""
                        + zoom
                        + "_"
                        + lines?.joinToString()
                        + "_"
                        + ignoreStyle
                        + "_"
                        + style?.layerKey)
                    .intern().also { zoomCacheKey = it }
            }
            zoomCacheKey ?: (""
                    + zoom
                    + "_"
                    + lines?.joinToString()
                    + "_"
                    + ignoreStyle
                    + "_"
                    + style?.layerKey)
                .intern().also { zoomCacheKey = it }
        }
        else
        {
            if (cacheKey == null || scale != zoom || zoomChanged)
            {
                scale = zoom
             (""
                     + zoom
                     + "_"
                     + lines?.joinToString()
                     + "_"
                     + ignoreStyle
                     + "_"
                     + style?.layerKey).intern().also { cacheKey = it }
            }

            cacheKey ?: (""
                    + zoom
                    + "_"
                    + lines?.joinToString()
                    + "_"
                    + ignoreStyle
                    + "_"
                    + style?.layerKey).intern().also { cacheKey = it }
        }
    }
}
