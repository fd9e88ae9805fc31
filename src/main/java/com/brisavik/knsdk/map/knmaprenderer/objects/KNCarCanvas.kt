/*
 * Builds a car marker image by drawing onto an offscreen transparent bitmap, cropping it to its
 * visible pixels, and sizing a quad centered on the origin for the renderer. Callers draw through
 * the forwarding draw methods into canvas, then call getMakeInfo, which crops the drawing,
 * computes displayWidth and displayHeight, and recycles the palette, so all drawing has to happen
 * before that call. A later image can be staged with updateImage and promoted by
 * setSwapImageReset, which applies the same sizing rule. Setters that change the image, position
 * or visibility notify renderUpdateCommand, and vertexKey ties the geometry to the current imageId
 * and itemId.
 */
package com.brisavik.knsdk.map.knmaprenderer.objects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.gesture.RenderUpdateListener

import kotlin.math.max
import kotlin.math.min

class KNCarCanvas {

    /** 외부와 소통하기 위한 리스너 */
    internal var renderUpdateCommand: RenderUpdateListener? = null

    /**
     * Offscreen surface behind canvas. The two-size constructor pads it by 15 pixels in each
     * dimension and clears it to transparent, and getMakeInfo recycles it.
     */
    private var paletteBitmap: Bitmap

    /**
     * vertex 값을 구성하기 위한 속성
     * 이미지의 실제 크기를 dp 환산한 값 할당
     */
    private var displayWidth = 0f
    private var displayHeight = 0f
    var canvas: Canvas
        private set
    internal val position = FloatPoint(0f, 0f)
    /**
     * Rebuilt on every read from the current display size as a quad centered on the origin, with
     * corners in the order top-left, top-right, bottom-right, bottom-left. For 64 by 40 it yields
     * -32,20, 32,20, 32,-20, -32,-20. The same array is reused, so a reference held by a caller
     * changes on the next read.
     */
    internal val vertexBuffer : FloatArray = FloatArray(8)
        get() { // 이미지를 중앙을 기준으로 vertex 값 생성
            field[0] = -displayWidth / 2
            field[1] = displayHeight / 2
            field[2] = displayWidth / 2
            field[3] = displayHeight / 2
            field[4] = displayWidth / 2
            field[5] = -displayHeight / 2
            field[6] = -displayWidth / 2
            field[7] = -displayHeight / 2

            return field
        }
    /**
     * Cached crop result; once it is set, getMakeInfo returns it without rescanning the palette.
     */
    private var croppedImage: Bitmap? = null
    private var itemId = 0
    var imageId: Int = 0
        private set
    /**
     * Staged by updateImage and moved into croppedImage only when setSwapImageReset runs;
     * swapImageId stays -1 while nothing is staged.
     */
    internal var swapImage: Bitmap? = null
        private set
    internal var swapImageId = -1
        private set
    /**
     * Size limit used when isUnlimit is false and KNSDK.carSize is null. It is the padded palette
     * size in the two-size constructor and half of the enlarged palette in the three-argument one.
     */
    private var defaultSize : Pair<Float, Float>
    internal var isUnlimit = false   // 디폴트 차량의 사이즈 사용 여부를 결정하는 변수

    internal var visible = true
        private set

    // imageId 와 itemId 를 조합한 vertex 키
    private var vertexKey = ""

    /**
     * Rebuilds vertexKey at the same time, so the key always follows the new id.
     */
    fun setImageId(imageId: Int) {
        this.imageId = imageId
        vertexKey = "${imageId}_$itemId"
        renderUpdateCommand?.onUpdateRenderer(160)
    }

    fun setVisible(isVisible: Boolean) {
        visible = isVisible
        renderUpdateCommand?.onUpdateRenderer(160)
    }

    /**
     * Builds the key lazily, and only once a display size exists, so it can return an empty string
     * before any sizing has run.
     */
    internal fun vertexKey(): String {
        if(vertexKey.length == 0 && displayWidth > 0)  vertexKey = "${imageId}_$itemId"
        return vertexKey
    }

    fun setDrawPosition(x: Float, y: Float)  {
        position.x = x
        position.y = y
        renderUpdateCommand?.onUpdateRenderer(160)
    }

    fun setId(itemId: Int, imageId: Int) {
        this.itemId = itemId
        setImageId(imageId)
        renderUpdateCommand?.onUpdateRenderer(160)
    }

    /**
     * Promotes the staged image: the swapped bitmap becomes croppedImage and its display size is
     * recomputed with the same rule getMakeInfo uses.
     */
    internal fun setSwapImageReset() {
        imageId = swapImageId
        swapImageId = -1
        croppedImage = swapImage
        swapImage = null
        croppedImage?.let {
            val scale = KNSDK.carDensity
            val bounds = when(isUnlimit) {
                true -> Pair(paletteBitmap.width.toFloat(), paletteBitmap.height.toFloat())
                false -> KNSDK.carSize ?: defaultSize
            }

            // Scaling applies only when both dimensions exceed the bounds; if one side is larger
            // and the other is not, the raw pixel size is kept.
            if (it.width > bounds.first && it.height > bounds.second) {
                // 캔버스의 디바이스 dpi 를 참조하여 재계산
                displayWidth =
                    (it.width / (paletteBitmap.density / 160f)) * scale
                displayHeight =
                    (it.height / (paletteBitmap.density / 160f)) * scale
            } else {
                // 이미지 자체 크기가 더 작을 경우 있는 그대로 사용
                displayWidth = it.width.toFloat()
                displayHeight = it.height.toFloat()
            }
        }

        vertexKey = "${imageId}_$itemId"

        // Reading the getter rewrites the vertex array with the new display size.
        vertexBuffer
        renderUpdateCommand?.onUpdateRenderer(160)
    }

    /**
     * Only stages the bitmap; nothing on screen changes until setSwapImageReset runs.
     */
    fun updateImage(bitmap: Bitmap, imageId: Int) {
        swapImage = bitmap
        swapImageId = imageId
        renderUpdateCommand?.onUpdateRenderer(160)
    }

    /**
     * Crops the palette to the bounding box of pixels with alpha above zero, caches that crop,
     * sets the display size and recycles the palette. Later calls return croppedImage straight
     * away.
     */
    fun getMakeInfo(): Bitmap? {
        if(croppedImage != null || paletteBitmap.isRecycled) return croppedImage
        var minX = paletteBitmap.width
        var maxX = -1
        var minY = paletteBitmap.height
        var maxY = -1
        if(!paletteBitmap.isRecycled) {
            // Full scan with getPixel over every pixel, so the cost grows with the palette's width
            // times its height.
            for (y in 0 until paletteBitmap.height) {
                for (x in 0 until paletteBitmap.width) {
                    // The top byte of the ARGB int is alpha.
                    val alphaChannel = paletteBitmap.getPixel(x, y).shr(24).and(0x000000FF)
                    // check if it is a visible pixel
                    if (alphaChannel > 0){
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }
        }

        // safe size to avoid out of bounds error
        val safeX = paletteBitmap.width - minX
        val safeY = paletteBitmap.height - minY
        // Adds a 15 pixel margin past maxX and maxY but never runs past the bitmap edge. Example:
        // with a 115 pixel wide palette and visible x from 10 to 59, safeX is 105 and the span is
        // 49 + 15 = 64, so width is 64.
        val width  =  safeX.coerceAtMost(maxX - minX + 15)
        val height =  safeY.coerceAtMost(maxY - minY + 15)

        // Creating a new bitmap using cropped area.
        val result = if(maxX < minX || maxY < minY || paletteBitmap.isRecycled) null
        else Bitmap.createBitmap(paletteBitmap, minX, minY, width, height)

        // With no visible pixel the max values stay below the min values and result is null. A 1
        // by 1 ALPHA_8 placeholder is then cached so later calls skip the scan, and the display
        // size is left unchanged.
        if(result == null) {
            croppedImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } else {
            croppedImage = result

            // 실제 표시 위한 dp 사이즈 계산
            val scale = KNSDK.carDensity
            val bounds = when(isUnlimit) {
                true -> Pair(paletteBitmap.width.toFloat(), paletteBitmap.height.toFloat())
                false -> KNSDK.carSize ?: defaultSize
            }

            // Converts pixels to dp by dividing by density/160, then multiplies by
            // KNSDK.carDensity. For example, 300 px at density 480 gives 300 / 3 = 100 before the
            // scale is applied.
            if (result.width > bounds.first && result.height > bounds.second) {
                // 캔버스의 디바이스 dpi 를 참조하여 재계산
                displayWidth =
                    (result.width / (paletteBitmap.density / 160f)) * scale
                displayHeight =
                    (result.height / (paletteBitmap.density / 160f)) * scale
            } else {
                // 이미지 자체 크기가 더 작을 경우 있는 그대로 사용
                displayWidth = result.width.toFloat()
                displayHeight = result.height.toFloat()
            }
        }

        vertexKey = "${imageId}_$itemId"

        // The palette is recycled here, so all drawing into canvas has to come before this call.
        paletteBitmap.recycle()

        renderUpdateCommand?.onUpdateRenderer(160)

        return result
    }

    /**
     * ItemId, ImageId 2개를 조합해서 해시코드 계산
     */
    override fun hashCode(): Int {
        // Builds the tag as itemId first and imageId second, the reverse of the vertexKey order.
        val idTag = "$itemId" + "_" + "$imageId"
        return idTag.intern().hashCode()
    }

    /**
     * Allocates the palette 15 pixels larger in each dimension than requested, clears it to
     * transparent and uses its size as defaultSize. imageId ends up as the identity hash of this
     * instance, the same value as itemId.
     */
    constructor(paletteWidth: Int, paletteHeight: Int) {
        // 캔버스 사이즈 여지, 투명배경 칠하기
        paletteBitmap = Bitmap.createBitmap(paletteWidth + 15, paletteHeight + 15, Bitmap.Config.ARGB_8888)
        canvas = Canvas()
        paletteBitmap.eraseColor(0)
        imageId = System.identityHashCode(paletteBitmap)

        canvas = Canvas(paletteBitmap)
        itemId = System.identityHashCode(this)
        imageId = System.identityHashCode(this)
        swapImageId = -1

        // Hidden Tag 관련 정보
        visible = true

        vertexKey = ""

        defaultSize = Pair(paletteBitmap.width.toFloat(),paletteBitmap.height.toFloat())
    }

    /**
     * When isUnlimit is true and KNSDK.carSize is set, replaces the palette with one sized from
     * carSize: its second value divided by 1.5 and its first value, with the longer side as width.
     * Example: carSize (100, 300) gives 200 and 100, so the palette is 200 by 100 and defaultSize
     * is (100, 50). The new palette has no 15 pixel padding, and imageId becomes its identity
     * hash.
     */
    constructor(paletteWidth: Int, paletteHeight: Int, isUnlimit: Boolean) : this(paletteWidth, paletteHeight) {
        this.isUnlimit = isUnlimit

        // 캔버스 사이즈 최대한 사용
        if(isUnlimit) {
            KNSDK.carSize?.let { currentSize ->
                // 1.5배 변환
                var newWidth = (currentSize.second / 1.5f).toInt()
                var newHeight = currentSize.first.toInt()
                val length = max(newWidth,newHeight)
                val width = min(newWidth,newHeight)

                paletteBitmap.recycle()
                paletteBitmap = Bitmap.createBitmap(length, width, Bitmap.Config.ARGB_8888)
                // 이미지 식별 아이디 할당
                imageId = System.identityHashCode(paletteBitmap)
                // Canvas 개체로 전달
                canvas = Canvas(paletteBitmap)
                defaultSize = Pair(paletteBitmap.width / 2f, paletteBitmap.height / 2f)
            }
        }
    }

    fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
        if (paint == null) Paint()
        canvas.drawBitmap(bitmap, left, top, paint)
    }

    /**
     * Each text overload turns dithering on and hinting off, and enables anti-aliasing only for
     * pure black paint. These settings stay on the caller's Paint after the call.
     */
    fun drawText(
        text: CharArray,
        index: Int,
        count: Int,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        paint.isDither = true
        paint.hinting = Paint.HINTING_OFF

        if(paint.color == Color.BLACK) paint.isAntiAlias = true

        canvas.drawText(text, index, count, x, y, paint)
    }

    fun drawText(
        text: String,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        paint.isDither = true
        paint.hinting = Paint.HINTING_OFF

        if(paint.color == Color.BLACK) paint.isAntiAlias = true

        canvas.drawText(text, x, y, paint)
    }

    fun drawText(
        text: String,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        paint.isDither = true
        paint.hinting = Paint.HINTING_OFF

        if(paint.color == Color.BLACK) paint.isAntiAlias = true

        canvas.drawText(text, start, end, x, y, paint)
    }

    fun drawText(
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        paint.isDither = true
        paint.hinting = Paint.HINTING_OFF

        if(paint.color == Color.BLACK) paint.isAntiAlias = true

        canvas.drawText(text, start, end, x, y, paint)
    }

    /**
     * A null paint is replaced by a new default Paint, as in the other forwarding draw calls
     * below.
     */
    fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) {
        canvas.drawBitmap(bitmap, src, dst, paint ?: Paint())
    }

    fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
        canvas.drawBitmap(bitmap, src, dst, paint ?: Paint())
    }

    @Deprecated(message = "Usage with a {@link #isHardwareAccelerated() hardware accelerated} canvas\n" +
            "                  requires an internal copy of color buffer contents every time this method is\n" +
            "                  called. Using a Bitmap avoids this copy, and allows the application to more\n" +
            "                  explicitly control the lifetime and copies of pixel data.")
    /**
     * Forwards a raw color array to the palette canvas; stride is the number of ints between the
     * starts of two rows.
     */
    fun drawBitmap(
        colors: IntArray,
        offset: Int,
        stride: Int,
        x: Float,
        y: Float,
        width: Int,
        height: Int,
        hasAlpha: Boolean,
        paint: Paint?
    ) {
        canvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint ?: Paint())
    }

    @Deprecated(message = "Usage with a {@link #isHardwareAccelerated() hardware accelerated} canvas\n" +
            "                  requires an internal copy of color buffer contents every time this method is\n" +
            "                  called. Using a Bitmap avoids this copy, and allows the application to more\n" +
            "                  explicitly control the lifetime and copies of pixel data.")
    fun drawBitmap(
        colors: IntArray,
        offset: Int,
        stride: Int,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hasAlpha: Boolean,
        paint: Paint?
    ) {
        canvas.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint ?: Paint())
    }

    /**
     * Draws the bitmap through the given matrix into the palette.
     */
    fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) {
        canvas.drawBitmap(bitmap, matrix, paint ?: Paint())
    }
}
