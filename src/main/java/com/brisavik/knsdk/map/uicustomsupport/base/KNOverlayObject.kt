/*
 * Base state for map overlays: id, visibility, clickability, scale range, priority, transform
 * (position, angle, scale) and raw vertex and index buffers. The append methods apply deltas to
 * the current transform, while the set methods replace it. Bounding boxes are zero-size at the
 * origin here and setVertexBuffer does nothing, so subclasses supply the geometry. Sorting uses
 * priority alone.
 */
package com.brisavik.knsdk.map.uicustomsupport.base

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.idl.KNMbrInfo

open class KNOverlayObject: Comparable<KNOverlayObject>, KNMbrInfo {
    var id: Int = -1

    var visible: Boolean = true

    var clickable: Boolean = true

    /**
     * These bounds change only through setVisibleScaleRange; until then the range is 0 to 900000.
     */
    var maxVisibleScale = 900000f
        private set

    var minVisibleScale = 0f
        private set

    var priority: Int = 0

    private var objectInfo: Any? = null

    open var angle: Float = 0f

    open var objectScale: Float = 1f

    internal var pixelScale: Float = 1f

    var vertexBuffer: FloatArray = FloatArray(1)

    var indexBuffer: IntArray = IntArray(1)

    internal var position: FloatPoint = FloatPoint(0f, 0f)

    /**
     * Returns the live point, so changes by the caller or by setPositionX/Y are shared.
     */
    fun getPosition(): FloatPoint {
        return position
    }
    internal fun setPosition(x: Float, y: Float) {
        position = FloatPoint(x, y)
    }

    open fun setPositionX(posX: Float) {
        position.x = posX
    }

    open fun setPositionY(posY: Float) {
        position.y = posY
    }

    open fun setPosition(pos: FloatPoint) {
        // Copies the given point, so the caller's object is not aliased.
        position = FloatPoint(pos.x, pos.y)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getObjectInfo(): T? {
        // T is erased, so a wrong type is not caught here; it fails later where the caller uses
        // the value.
        return objectInfo as? T
    }

    fun setObjectInfo(data: Any?) {
        objectInfo = data
    }

    internal open fun appendPositionX(posX: Float) {
        position.x += posX
    }

    internal open fun appendPositionY(posY: Float) {
        position.y += posY
    }

    internal open fun appendObjectScale(scale: Float) {
        this.objectScale += scale
    }

    internal open fun appendAngle(angle: Float) {
        this.angle += angle
    }

    fun setVisibleScaleRange(minScale: Float, maxScale: Float) {
        this.minVisibleScale = minScale
        this.maxVisibleScale = maxScale
    }

    /**
     * KNMbrInfo
     */

    override fun getMBR(scale: Float, screenSize: RectF): MBR {
        // Zero-size box at the origin until a subclass overrides it.
        return MBR(IntPoint(0, 0), IntPoint(0, 0))
    }

    internal open fun getRetailMBR(scale: Float, screenSize: RectF): MBR {
        return MBR(IntPoint(0, 0), IntPoint(0, 0))
    }

    override fun getMBRList(scale: Float, screenSize: RectF): List<MBR> {
        return listOf(MBR(IntPoint(0, 0), IntPoint(0, 0)))
    }

    open fun getVertexKey(): Int {
        // Identity hash, so the key follows buffer replacement, not content.
        return vertexBuffer.hashCode()
    }

    /**
     * Equal priorities compare as 0; an ascending sort puts higher priority later.
     */
    override fun compareTo(other: KNOverlayObject): Int {
        return when {
            priority == other.priority -> 0
            priority < other.priority -> -1
            else -> 1
        }
    }

    open fun setVertexBuffer(isInnerInvalidate: Boolean = false) {

    }
}
