/*
 * Keeps the state of the user-location marker and copies each property change onto a
 * KNMapCustomObject marker and a KNMapPolyline guide line. Most setters ask for a redraw through
 * renderUpdateCommand only when the stored value actually changes. Position follows either a
 * replaced coordinate or in-place x/y updates of the current point, which reach the marker through
 * a listener attached in the coordinate setter. animate cancels any running job and launches a
 * UserLocationAnimation on the vehicle-animation dispatcher. The guide line runs from the marker
 * to guideLineGoal when set, otherwise to destinationPoint, and getLandingRect/getLandingMbr
 * return the four corners the marker covers.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.Matrix
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.animation.UserLocationAnimation
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.PointPropertiesListener
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.constants.KNLineDashType
import com.brisavik.knsdk.map.knmapview.idl.KNMapUserLocationEventListener
import com.brisavik.knsdk.map.uicustomsupport.idl.KNMapMarkerSeal
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

class KNMapUserLocation : KNMapMarkerSeal {
	companion object {
		/**
		 * toInt truncates each literal toward zero (255.5 becomes 255, 234.48799 becomes 234), and
		 * the bytes are packed as alpha shl 24, then 16, 8 and 0, giving an opaque color.
		 */
		@JvmStatic
		public fun defaultGuideLineColor(): Int {
			return (255.5f.toInt() shl 24) or (49.4855f.toInt() shl 16) or (131.4935f.toInt() shl 8) or 234.48799f.toInt()
		}
	}

	/**
	 * Set by animate and stopMarkerAnimation; while true, the coordinate setter no longer moves
	 * the guide line's first point.
	 */
	internal var isFixAngle = false
	internal var inTouchMode = false
	/**
	 * Last angle and duration given to animate; stopMarkerAnimation resets the duration to 0.
	 */
	internal var animationAngle = 0f
	internal var animationDuring = 0L
	/**
	 * Moves the marker to coordinate over duration milliseconds; angle is handed unchanged to
	 * UserLocationAnimation, including its -999 default.
	 */
	fun animate(
		coordinate: FloatPoint,
		angle: Float = -999.0f,
		duration: Long = 500L,
		useNorthHeadingMode: Boolean = false
	) {
		animationAngle = angle
		animationDuring = duration
		isFixAngle = useNorthHeadingMode
		// North-heading mode does not move the marker: it cancels any animation with isFixAngle
		// true and only requests a redraw.
		if (useNorthHeadingMode) {
			stopMarkerAnimation(true)
			renderUpdateCommand?.onUpdateRenderer(480)
			return
		}
		isAnimate = true
		// Cancelling first means at most one job is tracked in animationJob, so a new call
		// replaces a running animation.
		animationJob?.cancel()
		animationJob =
			CoroutineScope(CoroutineDispatchers.MapDispatchers.vehicleAnim).launch(
				CoroutineName("userLocation_animateObject")
			) {
				UserLocationAnimation(duration, 60.0f, this@KNMapUserLocation, coordinate, angle)
			}
	}

	/**
	 * Same as the FloatPoint overload after converting the target to FloatPoint.
	 */
	fun animate(
		coordinate: DoublePoint,
		angle: Float = -999.0f,
		duration: Long = 500L,
		useNorthHeadingMode: Boolean = false
	) {
		animationAngle = angle
		animationDuring = duration
		isFixAngle = useNorthHeadingMode
		if (useNorthHeadingMode) {
			stopMarkerAnimation(true)
			renderUpdateCommand?.onUpdateRenderer(480)
			return
		}
		// Converted before launching so the coroutine captures the float point.
		val floatCoordinate = coordinate.toFloatPoint()
		isAnimate = true
		animationJob?.cancel()
		animationJob =
			CoroutineScope(CoroutineDispatchers.MapDispatchers.vehicleAnim).launch(
				CoroutineName("userLocation_animateObject")
			) {
				UserLocationAnimation(duration, 60.0f, this@KNMapUserLocation, floatCoordinate, angle)
			}
	}

	/**
	 * Returns the signed rotation from fromAngle to toAngle, or 0 when the two already match after
	 * normalizing negatives to 0..360 and 0 to 360 (for example 0 and 360).
	 */
	internal fun calculateAngle(toAngle: Float, fromAngle: Float): Float {
		val normalizedFrom = if (fromAngle < 0.0f) 360 - abs(fromAngle) else fromAngle
		val normalizedTo = if (toAngle == 0.0f) {
			360.0f
		} else if (toAngle < 90.0f && normalizedFrom > 270.0f) {
			360 + toAngle
		} else {
			toAngle
		}
		if (normalizedFrom == toAngle || toAngle == fromAngle || normalizedTo == normalizedFrom || normalizedTo == fromAngle) {
			return 0.0f
		}
		// 360도 경계를 넘는 회전량과 직접 회전량 중 절댓값이 작은 쪽을 고른다
		val wrappedDelta = normalizedTo - ((if (normalizedFrom >= 180.0f) 0.0f else 360.0f) + normalizedFrom)
		val directDelta = normalizedTo - normalizedFrom
		// Ties keep the direct delta. From 10 to 270: direct is 260, wrapped is 270 - 370 = -100,
		// so -100 is returned. From 350 to 10: toAngle becomes 370 and both deltas are 20.
		if (abs(wrappedDelta) >= abs(directDelta)) {
			return directDelta
		}
		return wrappedDelta
	}

	internal var isAnimate = false
	/**
	 * A goal of exactly (0,0) counts as unset: the line then ends at the new destination;
	 * otherwise it is rebuilt toward guideLineGoal.
	 */
	internal var destinationPoint: FloatPoint? = null
		set(value) {
			val oldDestination: FloatPoint? = field
			val willUpdateDestinationPoint = oldDestination != value
			field = value
			if ((value != null) && (markerObject != null) && (guideLine != null) &&
				(guideLineGoal.x == 0.0f) && (guideLineGoal.y == 0.0f)
			) {
				// 지시선 최종좌표가 없으면 목적지까지 선을 잇는다
				guideLine?.setPoint(listOf(markerObject!!.getPosition(), value))
				guideLine?.let {
					it.isVisible = isVisibleGuideLine
				}
			} else if ((guideLineGoal.x != 0.0f) && (guideLineGoal.y != 0.0f)) {
				// 지시선 최종좌표가 설정된 경우
				guideLine?.setPoint(listOf(markerObject!!.getPosition(), guideLineGoal))
				guideLine?.let {
					it.isVisible = isVisibleGuideLine
				}
			}
			// Set to -1 after every change to position, goal, anchor or object type.
			markerObject?.updateConvPosPvm = -1
			if (willUpdateDestinationPoint) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}
	internal var renderUpdateCommand: RenderUpdateListener? = null
	var angle: Float = 0f
		set(value) {
			val willUpdateAngle = field != value
			field = value
			markerObject?.let {
				it.angle = value
			}
			if (willUpdateAngle) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}
	var eventListener: KNMapUserLocationEventListener? = null
	internal var mapView: KNMapView? = null
	internal var controlManager: KNMapControlManager? = null
	private var animationJob: Job? = null
	/**
	 * Decoded once per instance from the bundled drawable, so KNSDK.appContext must exist before
	 * construction.
	 */
	var icon: Bitmap? = BitmapFactory.decodeResource(
		KNSDK.appContext.resources,
		R.drawable.navi_car_base,
		BitmapFactory.Options()
	)
		set(value) {
			val willUpdateIcon = field != value
			field = value
			markerObject?.let {
				it.setSwapImage(value)
			}
			if (willUpdateIcon) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}
	/**
	 * Replacing the point also rebinds listeners, so the marker follows in-place edits of
	 * whichever point is current.
	 */
	var coordinate: FloatPoint = FloatPoint()
		set(value) {
			val willUpdateCoordinate = field != value
			// Detaching first stops edits to the old point from moving the marker after it is
			// replaced.
			field.pointPropertiesListener = null
			field = value
			markerObject?.let {
				it.setPosition(value.x, value.y)
			}
			markerObject?.updateConvPosPvm = -1
			if (!isFixAngle) {
				guideLine?.firstPositionUpdate(value)
			}
			if (willUpdateCoordinate) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
			// Listener calls always request a redraw, even when the value did not change.
			field.pointPropertiesListener = object : PointPropertiesListener<Float> {
				override fun updateX(x: Float) {
					markerObject?.let {
						it.setPositionX(x)
					}
					markerObject?.updateConvPosPvm = -1
					renderUpdateCommand?.onUpdateRenderer(480)
				}

				override fun updateY(y: Float) {
					markerObject?.let {
						// Pairs the new y with the current coordinate.x.
						it.setPosition(coordinate.x, y)
					}
					markerObject?.updateConvPosPvm = -1
					renderUpdateCommand?.onUpdateRenderer(480)
				}
			}
		}
	/**
	 * (0,0) means no goal; other values add or replace the guide line's end point.
	 */
	var guideLineGoal: FloatPoint = FloatPoint(0.0f, 0.0f)
		set(value) {
			val willUpdateGuideLineGoal = field != value
			field = value
			field.pointPropertiesListener = object : PointPropertiesListener<Float> {
				override fun updateX(x: Float) {
					guideLine?.lastPositionUpdateX(x)
					markerObject?.updateConvPosPvm = -1
					renderUpdateCommand?.onUpdateRenderer(480)
				}

				override fun updateY(y: Float) {
					guideLine?.lastPositionUpdateY(y)
					markerObject?.updateConvPosPvm = -1
					renderUpdateCommand?.onUpdateRenderer(480)
				}
			}
			// With only the initial point, the goal is appended; with two or more points, the last
			// one is replaced.
			if ((guideLineGoal.x > 0.0f) || (guideLineGoal.y > 0.0f)) {
				if ((guideLine?.position?.size ?: 0) > 1) {
					guideLine?.lastPositionUpdate(guideLineGoal)
				} else {
					guideLine?.addPoint(guideLineGoal)
				}
				markerObject?.updateConvPosPvm = -1
			}
			if (willUpdateGuideLineGoal) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}
	internal var scale = 1.0f
		set(value) {
			val willUpdateScale = field != value
			field = value
			markerObject?.let {
				it.objectScale = value
			}
			if (willUpdateScale) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	var pixelOffset = IntPoint(0, 0)
		set(value) {
			val willUpdatePixelOffset = field != value
			field = value
			markerObject?.let {
				it.pixelOffset = IntPoint(value.x, field.y)
			}
			if (willUpdatePixelOffset) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	var guideLineColor: Int = defaultGuideLineColor()
		set(value) {
			val willUpdateGuideLineColor = field != value
			field = value
			guideLine?.let {
				it.lineColor = value
			}
			if (willUpdateGuideLineColor) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	var guideLineWidth = 2f
		set(value) {
			val willUpdateGuideLineWidth = field != value
			field = value
			guideLine?.let {
				it.lineWidth = value
			}
			if (willUpdateGuideLineWidth) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	var guideLineDashType = KNLineDashType.KNLineDashType_Dashed
		set(value) {
			val willUpdateGuideLineDashType = field != value
			field = value
			guideLine?.let {
				it.lineDashType = value
			}
			if (willUpdateGuideLineDashType) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	var priority = 65535
		set(value) {
			val willUpdatePriority = (field != value)
			var nextValue = value
			// Clamped to 0..65535: 70000 stores 65535, -5 stores 0. The redraw check compares the
			// unclamped value.
			if (value < 0 || value >= 65536) nextValue = minOf(65535, maxOf(0, value))
			field = nextValue
			markerObject?.priority = field
			guideLine?.let {
				// Keeping the line one below the marker places it just under the marker in
				// priority order.
				it.priority = (priority - 1)
			}
			if (willUpdatePriority) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}
	/**
	 * Reads false whenever the marker is hidden; the stored flag is kept and reapplied when
	 * isVisible turns true again.
	 */
	var isVisibleGuideLine = true
		get() {
			if (!isVisible) return false
			return field
		}
		set(value) {
			val willUpdateVisibleGuideLine = (field != value)
			field = value
			if (isVisible) {
				guideLine?.isVisible = value
				if (willUpdateVisibleGuideLine) {
					renderUpdateCommand?.onUpdateRenderer(480)
				}
			}
		}
	val id = System.identityHashCode(this)
	var isVisible = true
		set(value) {
			val willUpdateVisible = (field != value)
			field = value
			// Showing the marker restores the guide line's own flag; hiding it hides the line
			// regardless of that flag.
			if (value) {
				guideLine?.isVisible = isVisibleGuideLine
			} else {
				guideLine?.isVisible = value
			}
			markerObject?.let {
				it.visible = isVisible
			}
			if (willUpdateVisible) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	/**
	 * true selects LAND_OVER_TYPE, false COORDINATE_OVER_TYPE; the vertex buffer is rebuilt only
	 * on a real change.
	 */
	var isFlat = true
		set(value) {
			val willUpdateFlat = (field != value)
			if (willUpdateFlat) {
				field = value
				markerObject?.let {
					it.objectType = if (value) {
						KNMapCustomObject.ObjectType.LAND_OVER_TYPE
					} else {
						KNMapCustomObject.ObjectType.COORDINATE_OVER_TYPE
					}
				}
				markerObject?.updateVtxBuffer()
				markerObject?.updateConvPosPvm = -1
				if (willUpdateFlat) {
					renderUpdateCommand?.onUpdateRenderer(480)
				}
			}
		}

	var useSingleTapped = true
	var useDoubleTapped = true
	var useLongPressed = true

	/**
	 * One line per stack frame, as method name and line number.
	 */
	internal fun stackTraceText(): String {
		val stringBuilder = StringBuilder()
		Thread.currentThread().stackTrace.forEach {
			stringBuilder.appendLine(
				"${it.methodName}:${it.lineNumber}"
			)
		}
		return stringBuilder.toString()
	}


	/**
	 * Copied into a new FloatPoint for the marker, so later edits to value do not reach it.
	 */
	internal var anchor = FloatPoint(0.5f, 0.5f)
		set(value) {
			val willUpdatedAnchor = (field != value)
			field = value

			markerObject?.let {
				it.anchor = FloatPoint(value.x, value.y)
			}
			markerObject?.updateConvPosPvm = -1
			if (willUpdatedAnchor) {
				renderUpdateCommand?.onUpdateRenderer(480)
			}
		}

	internal val markerObject: KNMapCustomObject
	internal var guideLine: KNMapPolyline? = null
	/**
	 * Another name for guideLine.
	 */
	internal val destLine: KNMapPolyline?
		get() {
			return guideLine
		}

	/**
	 * Orders by priority, lower first; kinds other than KNMapUserLocation and KNMapMarker count as
	 * priority 0.
	 */
	override fun compareTo(other: KNMapMarkerSeal): Int {
		val otherPriority: Int = when (other) {
			is KNMapUserLocation -> {
				other.priority
			}
			is KNMapMarker -> {
				other.priority
			}
			else -> {
				0
			}
		}
		if (priority == otherPriority) {
			return 0
		}
		if (priority < otherPriority) {
			return -1
		}
		return 1
	}

	/**
	 * Runs after all property initializers above, so icon and the guide-line color, width and dash
	 * type already hold their defaults.
	 */
	init {
		markerObject =
			KNMapCustomObject(FloatPoint(0.0f, 0.0f))
		icon?.let {
			markerObject.setSwapImage(it)
			renderUpdateCommand?.onUpdateRenderer(480)
		}
		markerObject.id = id
		markerObject.objectType = KNMapCustomObject.ObjectType.LAND_OVER_TYPE
		renderUpdateCommand?.onUpdateRenderer(480)
		// The line starts with one point at (0,0); later calls to firstPositionUpdate, setPoint or
		// addPoint shape it.
		guideLine = KNMapPolyline(
			listOf(FloatPoint(0.0f, 0.0f)),
			guideLineColor,
			guideLineWidth,
			guideLineDashType
		)
		guideLine?.let {
			it.priority = markerObject.priority - 1
			it.renderUpdateCommand?.onUpdateRenderer(480)
		}
	}

	/**
	 * The append and set helpers go through the angle, scale and coordinate setters, so the
	 * marker, guide line and redraw follow.
	 */
	internal fun appendAngle(angle: Float) {
		this.angle += angle
	}

	internal fun appendScale(scale: Float) {
		this.scale += scale
	}

	/**
	 * Builds a new point instead of mutating, so the coordinate setter runs and rebinds its
	 * listener.
	 */
	internal fun appendPositionX(pointX: Float) {
		coordinate = FloatPoint(
			pointX + coordinate.x,
			coordinate.y
		)
	}

	internal fun appendPositionY(pointY: Float) {
		coordinate = FloatPoint(
			coordinate.x,
			pointY + coordinate.y
		)
	}

	internal fun setPositionX(x: Float) {
		coordinate = FloatPoint(x, coordinate.y)
	}

	internal fun setPositionY(y: Float) {
		coordinate = FloatPoint(coordinate.x, y)
	}


	/**
	 * Passes coordinate through screenToWorld, offsets the marker rect by that point, and
	 * unprojects each corner. Returns left-top, right-top, right-bottom, left-bottom, or an empty
	 * list when the marker has no rect.
	 */
	internal fun getLandingMbr(renderer: AbstractMapRenderer): List<FloatPoint> {
		markerObject?.let {
			val box = it.rect
			box?.let {
				val centerPoint = FloatPoint()
				renderer.screenToWorld(coordinate.x, coordinate.y, centerPoint)
				val leftTop = FloatPoint()
				val rightTop = FloatPoint()
				val leftBottom = FloatPoint()
				val rightBottom = FloatPoint()
				val left: Float = box.left + centerPoint.x
				val top: Float = box.top + centerPoint.y
				val right: Float = box.right + centerPoint.x
				val bottom: Float = box.bottom + centerPoint.y
				renderer.unproject2(left, top, leftTop)
				renderer.unproject2(right, top, rightTop)
				renderer.unproject2(left, bottom, leftBottom)
				renderer.unproject2(right, bottom, rightBottom)
				return listOf(leftTop, rightTop, rightBottom, leftBottom)
			}
		}
		return listOf()
	}

	/**
	 * Coordinate-over markers use getLandingMbr; otherwise the scaled rect is rotated by angle and
	 * moved to coordinate, returning left-bottom, right-bottom, right-top, left-top or an empty
	 * list.
	 */
	internal fun getLandingRect(scale: Float, renderer: AbstractMapRenderer): List<FloatPoint> {
		if (markerObject?.objectType == KNMapCustomObject.ObjectType.COORDINATE_OVER_TYPE) {
			return getLandingMbr(renderer)
		}
		val matrix = FloatArray(16)
		val lt = FloatArray(4)
		val rt = FloatArray(4)
		val rb = FloatArray(4)
		val lb = FloatArray(4)
		markerObject?.let {
			// Corners take x from left/right; the top pair takes y from bottom, the bottom pair
			// from top.
			val relRect = it.getObjectSizeToScale(scale / 2.0f)
			relRect?.let {
				lt[0] = it.left
				lb[0] = lt[0]
				rt[0] = it.right
				rb[0] = rt[0]
				lt[1] = it.bottom
				rt[1] = lt[1]
				lb[1] = it.top
				rb[1] = lb[1]
				lt[2] = 0.0f
				lb[2] = 0.0f
				rt[2] = 0.0f
				rb[2] = 0.0f
				lt[3] = 1.0f
				lb[3] = 1.0f
				rt[3] = 1.0f
				rb[3] = 1.0f

				// translateM then rotateM yields T·R, so corners rotate about the origin and then
				// shift. With angle 0, coordinate (10,5) and rect ±1, lb is (9,4) and rt is
				// (11,6).
				Matrix.setIdentityM(matrix, 0)
				Matrix.translateM(matrix, 0, coordinate.x, coordinate.y, 0.0f)
				Matrix.rotateM(matrix, 0, angle, 0.0f, 0.0f, 1.0f)

				// multiplyMV must not read and write the same array, hence the copies.
				Matrix.multiplyMV(lt, 0, matrix, 0, lt.copyOf(), 0)
				Matrix.multiplyMV(rt, 0, matrix, 0, rt.copyOf(), 0)
				Matrix.multiplyMV(lb, 0, matrix, 0, lb.copyOf(), 0)
				Matrix.multiplyMV(rb, 0, matrix, 0, rb.copyOf(), 0)

				// 동차 좌표의 w 로 x, y 를 나눈다
				for (i in 0..1) {
					lt[i] = lt[i] / lt[3]
					rt[i] = rt[i] / rt[3]
					lb[i] = lb[i] / lb[3]
					rb[i] = rb[i] / rb[3]
				}

				return listOf(
					FloatPoint(lb[0], lb[1]), FloatPoint(rb[0], rb[1]), FloatPoint(rt[0], rt[1]),
					FloatPoint(lt[0], lt[1])
				)
			}
		}
		return listOf()
	}

	/**
	 * Cancels the job, zeroes animationDuring and stores isFixAngle; the parameter shadows the
	 * property, so this. is required.
	 */
	internal fun stopMarkerAnimation(isFixAngle: Boolean = false) {
		val wasAnimating = isAnimate
		isAnimate = true
		animationJob?.cancel()
		animationDuring = 0
		this.isFixAngle = isFixAngle
		// A redraw is requested only when isAnimate was false beforehand.
		if (!wasAnimating) {
			renderUpdateCommand?.onUpdateRenderer(480)
		}
	}

	/**
	 * Moves the guide line's first point and always requests a redraw, unlike the change-checking
	 * setters.
	 */
	internal fun updateGuideLinePositions(position: FloatPoint) {
		guideLine?.let {
			it.firstPositionUpdate(position)
		}
		renderUpdateCommand?.onUpdateRenderer(480)
	}

}
