/*
 * Holds a map camera's position, scale, yaw and pitch, plus zoomLevel and roundedScale, which are
 * derived from them. A camera is built from defaults or copied from another, then refreshed in
 * place with copyFrom, which recomputes both derived values. isSameAs compares only the source
 * values.
 */
package com.brisavik.knsdk.map.state

import com.brisavik.knsdk.common.util.FloatPoint

class MapCamera(
    var mapPosition: FloatPoint = FloatPoint(0f, 0f),
    var mapScale: Float = 1f,
    var yawDegree: Float = 0f,
    var pitch: Float = 0f,
    var zoomLevel: Float = 0f,
    var roundedScale: Float = 0f,
    var moving: Boolean = false,
    var moveGoalPosition: FloatPoint = FloatPoint(0f,0f)
) {

    internal var tiltOffset: Float = 0f
    private val degreesPerRadian = 57.29577951308232
    var timestamp: Long = 0

    /** The map scale under the name the zoom clamps use. */
    var scale: Float
        get() = mapScale
        set(value) {
            mapScale = value
        }

    /** How much the pitch stretches the view, as copyFrom derives it into zoomLevel. */
    val pitchMultiply: Float
        get() = zoomLevel

    init {
        // The result is not used.
        Math.sin(60 / degreesPerRadian)
    }

    /**
     * Gives the copy its own point, so the two cameras do not share one; zoomLevel, roundedScale,
     * tiltOffset, timestamp and moveGoalPosition keep their defaults.
     */
    constructor(aCamera: MapCamera) : this(
        FloatPoint(aCamera.mapPosition.x, aCamera.mapPosition.y),
        aCamera.mapScale,
        aCamera.yawDegree,
        aCamera.pitch,
        moving = aCamera.moving
    )

    override fun toString(): String {
        return "position : " + mapPosition + " \n" +
                "mapScale : " + mapScale + " \n" +
                "yawDegree: " + yawDegree + " \n" +
                "pitch: " + pitch
    }

    /**
     * Uses exact float equality, and ignores derived fields and timestamp.
     */
    fun isSameAs(other: MapCamera):Boolean {
        return (this.mapPosition.x == other.mapPosition.x
                && this.mapPosition.y == other.mapPosition.y
                && this.mapScale == other.mapScale
                && this.yawDegree == other.yawDegree
                && this.pitch == other.pitch && (this.moving == other.moving))
    }

    fun copyFrom(aCamera: MapCamera) {
        // Writes into the existing point instead of replacing it, so anyone holding this
        // mapPosition sees the new values.
        this.mapPosition.x = aCamera.mapPosition.x
        this.mapPosition.y = aCamera.mapPosition.y
        this.mapScale = aCamera.mapScale
        val scale = this.mapScale
        this.yawDegree = aCamera.yawDegree
        this.pitch = aCamera.pitch
        // Reads the pitch assigned just above. Pitch 30 gives (50 + 10) / 50 = 1.2, and pitch 0
        // gives 1.
        this.zoomLevel = (50f + pitch/3f) / 50f
        // Rounds to two decimals, with ties going to the even value. Scale 1.23456 gives
        // rint(123.456) = 123, which becomes 1.23.
        this.roundedScale = Math.rint((100 * scale).toDouble()).toFloat() / 100f
        this.tiltOffset = aCamera.tiltOffset
        this.timestamp = aCamera.timestamp

        val currentPitch = this.pitch
        if (currentPitch != 0f && currentPitch != 60f) {
            val radians = currentPitch / degreesPerRadian
            // The result is not used.
            Math.sin(radians)
        }
        this.moving = aCamera.moving
    }
}
