/*
 * Holds a bitmap marker placed at a map position and turns its pixel size, anchor, offset and
 * scales into a screen-space rectangle, a four-corner vertex buffer and map-coordinate bounding
 * boxes. Changes to size, anchor or offset go through resize, the anchor and pixelOffset setters
 * and setOffsetMargin, and then to updateVtxBuffer, which rewrites the shared imageInfo.rect and
 * vertexBuffer. A replacement image is staged by setSwapImage and takes effect only when
 * updateImage calls applyIcon, while objectSize already measures the staged image. The object can
 * own a second KNMapCustomObject that serves as a bubble drawn above it.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import android.graphics.Bitmap
import android.graphics.RectF
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.camera.createCamera
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.download2.PointPropertiesListener
import com.brisavik.knsdk.map.knmapview.idl.OnKNMapOverlayObjectClickListener
import com.brisavik.knsdk.map.uicustomsupport.base.KNOverlayObject
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

class KNMapCustomObject : KNOverlayObject {

    /**
     * Selects the rectangle math: COORDINATE_OVER_TYPE uses raw pixel sizes and grows the rect
     * toward larger y from the offset, while LAND_OVER_TYPE converts sizes with pxToDp and puts
     * top above bottom.
     */
    enum class ObjectType {
        LAND_OVER_TYPE,
        COORDINATE_OVER_TYPE
    }

    data class ImageInfo(
        var width: Float,
        var height: Float,
        var id: Int
    ) {
        /**
         * The key is built once from the constructor values, so it goes stale when width, height
         * or id are reassigned until updateImageKey runs; resize calls it for that reason.
         */
        internal var imageKey: String = "${width}_${height}_${id}"
        internal var rect: RectF = RectF()
        internal var offsetMargin: FloatPoint = FloatPoint(0f, 0f)

        /**
         * Omits id, so two infos with the same size but different images print the same text.
         */
        override fun toString(): String = "${width}_${height}"

        fun updateImageKey() {
            imageKey = "${width}_${height}_${id}"
        }
    }

    var convertedPoint: FloatPoint = FloatPoint(0f, 0f)

    var updateConvPosPvm: Int = -1

    /**
     * Starts at -1 for size and id; the size stays -1 until resize receives positive dimensions
     * from an icon.
     */
    private val imageInfo: ImageInfo = ImageInfo(-1f, -1f, -1)

    /** 리소스 id 가 아닌 Bitmap icon 사용시 **/
    internal var icon: Bitmap? = null
        private set

    /**
     * Fractions of the drawn size that are pulled back onto the position, so (.5, .5) centres the
     * image; each assignment rebuilds the vertex buffer.
     */
    var anchor: FloatPoint = FloatPoint(.5f, .5f)
        set(value) {
            field = value
            updateVtxBuffer()
        }

    /**
     * Installs a listener on the new point so later per-axis edits also reach setOffsetMargin,
     * then applies the whole offset at once.
     */
    var pixelOffset: IntPoint = IntPoint(0, 0)
        set(value) {
            field = value
            value.pointPropertiesListener = (object : PointPropertiesListener<Int> {
                override fun updateX(x: Int) {
                    pixelOffset.x = x
                    setOffsetMargin(pixelOffset.x.toFloat(), pixelOffset.y.toFloat())
                }

                override fun updateY(y: Int) {
                    pixelOffset.y = y
                    setOffsetMargin(pixelOffset.x.toFloat(), pixelOffset.y.toFloat())
                }
            })
            setOffsetMargin(field.x.toFloat(), field.y.toFloat())
        }

    internal var bubbleObject: KNMapCustomObject? = null

    /**
     * Supplies the pxToDp conversion for LAND_OVER_TYPE and the fallback screen size used by the
     * camera-based getMBR.
     */
    internal var dipUtils: DisplayMetricsHelper = DisplayMetricsHelper(KNSDK.appContext)

    var objectMoveListener: OnKNMapOverlayObjectClickListener? = null

    var onClick: ((FloatPoint, KNMapCustomObject) -> Unit)? = null

    internal var onBubbleClick: ((FloatPoint, KNMapCustomObject) -> Unit)? = null

    internal var isImmutable: Boolean = false

    internal var objectType: ObjectType = ObjectType.COORDINATE_OVER_TYPE

    internal var swapIcon: Bitmap? = null
        private set

    /**
     * Together with swapIcon and swapIconId, this forms the staged-image state; swapIconId of -1
     * means nothing is staged.
     */
    private var swapIconSize: FloatPoint = FloatPoint()

    internal var swapIconId: Int = -1
        private set

    internal val imageId: Int
        get() = imageInfo.id

    val rect: RectF
        get() = imageInfo.rect

    /**
     * Computes the same rect as updateVtxBuffer but does not store it, and it measures a staged
     * swap icon when that icon differs from the current one; in that case the offset margin is
     * left at zero.
     */
    internal val objectSize: RectF
        get() {
            val rect = RectF(0f, 0f, 0f, 0f)
            val isSwapImage = (swapIcon != null && swapIcon != icon)
            val image = if (isSwapImage) swapIcon else null
            val imageWidth = (image?.width?.toFloat() ?: imageInfo.width)
            val imageHeight = (image?.height?.toFloat() ?: imageInfo.height)
            val copy = ImageInfo(imageWidth, imageHeight, imageInfo.id)
            if (!isSwapImage) {
                copy.offsetMargin = imageInfo.offsetMargin
            }
            when (objectType) {
                ObjectType.COORDINATE_OVER_TYPE -> {
                    val w = (copy.width * objectScale) * pixelScale
                    val h = (copy.height * objectScale) * pixelScale
                    rect.set(
                        copy.offsetMargin.x,
                        copy.offsetMargin.y,
                        copy.offsetMargin.x + w,
                        copy.offsetMargin.y + h
                    )
                    // Example: a 40x60 image, both scales 1, anchor (.5, .5) and no margin gives
                    // (0,0,40,60) shifted by (-20,-30), which is (-20,-30,20,30).
                    rect.offset(-anchor.x * w, -anchor.y * h)
                }
                else -> {
                    val w = dipUtils.pxToDp(copy.width)
                    val h = dipUtils.pxToDp(copy.height)
                    val scale = objectScale * pixelScale
                    rect.set(
                        copy.offsetMargin.x,
                        copy.offsetMargin.y + h * scale,
                        copy.offsetMargin.x + w * scale,
                        copy.offsetMargin.y
                    )
                    // With anchor y = 1 the vertical shift is zero, so the image sits with its
                    // bottom on the offset; with anchor y = .5 it shifts by half the scaled
                    // height.
                    rect.offset(-anchor.x * (w * scale), (anchor.y - 1f) * (h * scale))
                }
            }
            return rect
        }

    /**
     * The anchor setter runs updateVtxBuffer before any icon has sized the image, so the final
     * updateVtxBuffer call rebuilds the rect with the real size.
     */
    constructor(
        coordinate: FloatPoint,
        anchor: FloatPoint = FloatPoint(.5f, .5f),
        priority: Int = 0,
        icon: Bitmap? = null
    ) {
        setPosition(coordinate)
        this.anchor = FloatPoint(anchor.x, anchor.y)
        this.priority = priority
        applyIcon(icon)
        this.icon?.run {
            resize(this.width.toFloat(), this.height.toFloat())
        }
        updateVtxBuffer()
    }

    /**
     * If a swap is staged, the staged id and size are adopted and the staged state is reset;
     * otherwise the id comes from the bitmap's identity hash and the size comes from the bitmap.
     */
    fun applyIcon(icon: Bitmap?) {
        if (swapIconId != -1) {
            this.icon = icon
            imageInfo.id = swapIconId
            resize(swapIconSize.x, swapIconSize.y)
            swapIconId = -1
            swapIcon = null
            swapIconSize = FloatPoint()
        } else {
            this.icon = icon
            // identityHashCode returns 0 for a null icon, so clearing the icon leaves an id of 0.
            imageInfo.id = System.identityHashCode(icon)
            this.icon?.run {
                resize(this.width.toFloat(), this.height.toFloat())
            }
        }
    }

    /**
     * Projects the screen-space rect into map coordinates with a throwaway camera at the given
     * scale, measuring each corner relative to where the screen origin unprojects, and adds that
     * to the object's position.
     */
    override fun getMBR(scale: Float, screenSize: RectF): MBR {
        val rect = objectSize
        val top = rect.top
        val left = rect.left
        val bottom = rect.bottom
        val right = rect.right
        // A non-positive screen size falls back to the metrics' screen width, and to 0.8 of that
        // width for the height.
        val camera = createCamera(
            (if (screenSize.width() <= 0f) dipUtils.screenWidth else screenSize.width()),
            (if (screenSize.height() <= 0f) dipUtils.screenWidth * .8f else screenSize.height()),
            dipUtils,
            scale, 0f
        )
        val zero = FloatPoint(0f, 0f)
        // The screen origin's map coordinate is the reference that corner coordinates are measured
        // from.
        val centerCoord = FloatPoint(0f, 0f).apply {
            camera.unproject(0f, 0f, this@apply)
        }

        camera.unproject(left, bottom, zero)
        val lbCoord = FloatPoint(zero.x, zero.y)

        camera.unproject(right, top, zero)
        val rtCoord = FloatPoint(zero.x, zero.y)

        zero.x = (zero.x - centerCoord.x).absoluteValue
        zero.y = (zero.y - centerCoord.y).absoluteValue

        // Min and max are taken because the projection may flip an axis, so lb and rt do not have
        // to be the lower and upper corners.
        val minLng = min(position.x + (lbCoord.x - centerCoord.x), position.x + (rtCoord.x - centerCoord.x))
        val maxLng = max(position.x + (lbCoord.x - centerCoord.x), position.x + (rtCoord.x - centerCoord.x))
        val minLat = min(position.y + (lbCoord.y - centerCoord.y), position.y + (rtCoord.y - centerCoord.y))
        val maxLat = max(position.y + (lbCoord.y - centerCoord.y), position.y + (rtCoord.y - centerCoord.y))

        // toInt truncates toward zero, so fractional map units are dropped.
        val p1 = IntPoint(minLng.toInt(), minLat.toInt())
        val p2 = IntPoint(maxLng.toInt(), maxLat.toInt())

        return MBR(p1, p2)
    }

    /**
     * Returns the rect's corners in screen units, truncated to Int, as (left, bottom) and (right,
     * top) without reordering them.
     */
    internal fun getScreenMBR(scale: Float, screenSize: RectF): MBR {
        val rect = objectSize
        val lng0 = rect.left.toInt()
        val lat0 = rect.bottom.toInt()
        val lng1 = rect.right.toInt()
        val lat1 = rect.top.toInt()
        val p1 = IntPoint(lng0, lat0)
        val p2 = IntPoint(lng1, lat1)
        return MBR(p1, p2)
    }

    /**
     * Converts the position through the renderer, adds the rect, unprojects all four corners and
     * keeps their bounding box; retryCount is shared across the recursive calls of one lookup.
     */
    internal fun getMBR(renderer: AbstractMapRenderer, retryCount: AtomicInteger = AtomicInteger(0)): MBR {
        val rect = objectSize
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        val position = FloatPoint(0f, 0f)
        renderer.screenToWorld(this.position.x, this.position.y, position)
        val x1 = left + position.x
        val y1 = top + position.y
        val x2 = right + position.x
        val y2 = bottom + position.y
        val minX = min(x1, x2)
        val maxX = max(x1, x2)
        val minY = min(y1, y2)
        val maxY = max(y1, y2)
        val lb = FloatPoint(0f, 0f)
        renderer.unproject2(minX, minY, lb)
        val lt = FloatPoint(0f, 0f)
        renderer.unproject2(maxX, minY, lt)
        val rt = FloatPoint(0f, 0f)
        renderer.unproject2(maxX, maxY, rt)
        val rb = FloatPoint(0f, 0f)
        renderer.unproject2(minX, maxY, rb)
        val oriMinLng = min(min(lb.x, lt.x), min(rb.x, rt.x))
        val oriMinLat = min(min(lb.y, lt.y), min(rb.y, rt.y))
        val p1 = FloatPoint(oriMinLng, oriMinLat)
        val oriMaxLng = max(max(lb.x, lt.x), max(rb.x, rt.x))
        val oriMaxLat = max(max(lb.y, lt.y), max(rb.y, rt.y))
        val p2 = FloatPoint(oriMaxLng, oriMaxLat)

        // The result is rejected when either extent is more than 1.5 times the scaled rect, or
        // when the min corner has a zero coordinate.
        return if ((p2.x - p1.x).absoluteValue > (imageInfo.rect.width() * 1.5f) * renderer.cameraState.scale
            || (p2.y - p1.y).absoluteValue > (imageInfo.rect.height() * 1.5f) * renderer.cameraState.scale
            || p1.x == 0f || p1.y == 0f
        ) {
            // Trace: failures one and two raise the count to 1 and 2 and retry with the renderer,
            // and failure three raises it to 3, which switches to the camera-based getMBR using
            // the view size.
            retryCount.incrementAndGet()
            if (retryCount.get() > 2) {
                getMBR(renderer.cameraState.scale, RectF(0f, 0f, renderer.viewWidth, renderer.viewHeight))
            }
            else {
                getMBR(renderer, retryCount)
            }
        }
        else {
            MBR(p1.toIntPoint(), p2.toIntPoint())
        }
    }

    /**
     * Has the same math as updateVtxBuffer but takes the scale from the caller instead of
     * pixelScale, ignores any staged swap and stores nothing.
     */
    internal fun getObjectSizeToScale(optScale: Float): RectF {
        val rect = RectF(0f, 0f, 0f, 0f)
        when (objectType) {
            ObjectType.COORDINATE_OVER_TYPE -> {
                val w: Float = (imageInfo.width * objectScale) * optScale
                val h: Float = (imageInfo.height * objectScale) * optScale
                rect.set(
                    imageInfo.offsetMargin.x,
                    imageInfo.offsetMargin.y,
                    imageInfo.offsetMargin.x + w,
                    imageInfo.offsetMargin.y + h
                )
                rect.offset(-anchor.x * w, -anchor.y * h)
            }
            else -> {
                val w: Float = dipUtils.pxToDp(imageInfo.width)
                val h: Float = dipUtils.pxToDp(imageInfo.height)
                val scale: Float = objectScale * optScale
                rect.set(
                    imageInfo.offsetMargin.x,
                    imageInfo.offsetMargin.y + h * scale,
                    imageInfo.offsetMargin.x + w * scale,
                    imageInfo.offsetMargin.y
                )
                rect.offset(-anchor.x * (w * scale), (anchor.y - 1f) * (h * scale))
            }
        }
        return rect
    }

    /**
     * Includes the current rect's text, so any change in size, anchor, offset or scale gives a
     * different key.
     */
    override fun getVertexKey(): Int {
        return "${imageInfo.imageKey}_${imageInfo.rect}_${super.getVertexKey()}".intern().hashCode()
    }

    /**
     * Non-positive values keep the previous dimension, so a partial resize such as (0, 50) changes
     * only the height; the vertex buffer is not rebuilt here.
     */
    fun resize(width: Float, height: Float) {
        imageInfo.width = if (width > 0f) width else imageInfo.width
        imageInfo.height = if (height > 0f) height else imageInfo.height
        imageInfo.updateImageKey()
    }

    /**
     * Only stores pixelScale, and the rect is not recomputed until the next updateVtxBuffer.
     */
    internal fun setScreenToScale(scale: Float) {
        pixelScale = scale
    }

    internal fun setScreenToScale(isVehicle: Boolean, scale: Float, kndipUtils: DisplayMetricsHelper) {
        // Metrics are copied only when the densities differ, so other differing fields are not
        // picked up while density matches.
        if (dipUtils.density != kndipUtils.density) {
            dipUtils.apply {
                marginDisabled = kndipUtils.marginDisabled
                screenWidth = kndipUtils.screenWidth
                screenHeight = kndipUtils.screenHeight
                density = kndipUtils.density
                screenMargin = kndipUtils.screenMargin
            }
        }
        // For vehicles, land objects take the given scale and coordinate objects are pinned to 1;
        // for other objects pixelScale is left as it is.
        if (isVehicle) {
            pixelScale = if (objectType == ObjectType.LAND_OVER_TYPE) scale else 1f
        }
    }

    /**
     * With no icon yet, the image is applied and drawn at once; otherwise it is only staged with
     * its identity hash and size until updateImage.
     */
    internal fun setSwapImage(icon: Bitmap? = null) {
        if (this.icon == null) {
            applyIcon(icon)
            try {
                this.icon?.run {
                    resize(this.width.toFloat(), this.height.toFloat())
                    updateVtxBuffer()
                }
            } catch (e: Exception) {

            }
        } else {
            swapIcon = icon
            swapIcon?.apply {
                swapIconId = System.identityHashCode(this)
                swapIconSize.x = this.width.toFloat()
                swapIconSize.y = this.height.toFloat()
            }
        }
    }

    /**
     * Does nothing unless a swap is staged, so repeated calls after a swap are harmless.
     */
    internal fun updateImage() {
        if (swapIconId == -1) return
        applyIcon(swapIcon)
        updateVtxBuffer()
    }

    internal fun setOffsetMargin(x: Float, y: Float) {
        imageInfo.offsetMargin = FloatPoint(x, y)
        updateVtxBuffer()
    }

    /**
     * Recomputes imageInfo.rect for the current size, anchor, margin and scales, then writes the
     * corners as x,y pairs.
     */
    internal fun updateVtxBuffer() {
        val offsetMargin = imageInfo.offsetMargin
        when (objectType) {
            ObjectType.COORDINATE_OVER_TYPE -> {
                val w = (imageInfo.width * objectScale) * pixelScale
                val h = (imageInfo.height * objectScale) * pixelScale
                imageInfo.rect.set(
                    offsetMargin.x,
                    offsetMargin.y,
                    offsetMargin.x + w,
                    offsetMargin.y + h
                )
                imageInfo.rect.offset(-anchor.x * w, -anchor.y * h)
            }
            else -> {
                val w = dipUtils.pxToDp(imageInfo.width)
                val h = dipUtils.pxToDp(imageInfo.height)
                val scale = objectScale * pixelScale
                imageInfo.rect.set(
                    offsetMargin.x,
                    offsetMargin.y + h * scale,
                    offsetMargin.x + w * scale,
                    offsetMargin.y
                )
                imageInfo.rect.offset(-anchor.x * (w * scale), (anchor.y - 1f) * (h * scale))
            }
        }

        // a single-element buffer is grown to hold the four corners
        if (vertexBuffer.size == 1)
            vertexBuffer = FloatArray(8)

        // Corner order is left-bottom, right-bottom, right-top, left-top.
        vertexBuffer[0] = imageInfo.rect.left
        vertexBuffer[1] = imageInfo.rect.bottom
        vertexBuffer[2] = imageInfo.rect.right
        vertexBuffer[3] = imageInfo.rect.bottom
        vertexBuffer[4] = imageInfo.rect.right
        vertexBuffer[5] = imageInfo.rect.top
        vertexBuffer[6] = imageInfo.rect.left
        vertexBuffer[7] = imageInfo.rect.top
    }

    /**
     * A null image removes the bubble, the first image creates one, and later images are only
     * staged on the existing bubble until its updateImage runs.
     */
    internal fun setBubble(image: Bitmap?) {
        if (image == null) clearBubble()
        else if (bubbleObject == null) {
            val bubbleObject = KNMapCustomObject(
                coordinate = position,
                anchor = FloatPoint(.5f, 1f),
                priority = priority,
                icon = image
            )
            // Example: a 50 px tall bubble in coordinate mode gets rect top -50 and bottom 0, and
            // the bottom anchor shifts it by -50 to (-100, -50), one bubble height above the
            // position.
            bubbleObject.setOffsetMargin(0f, -bubbleObject.imageInfo.height)
            this.bubbleObject = bubbleObject
        } else bubbleObject?.setSwapImage(image)
    }

    /**
     * Dropping the reference is the only cleanup done.
     */
    internal fun clearBubble() {
        bubbleObject = null
    }
}
