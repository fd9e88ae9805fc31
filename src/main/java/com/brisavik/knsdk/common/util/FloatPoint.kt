/*
 * Represents a mutable 2D float vector for geometry. Arithmetic operators return fresh points,
 * while invert, normalize, followSigns and perpenX change the receiver in place, and each
 * coordinate that really changes is pushed to an optional listener. Several helpers (distance,
 * intersect, intersecting, oppositeQuadrant, the anchor methods) ignore the receiver's coordinates
 * and work only on their arguments, writing results into referencePoint or staticPoint. Parceling
 * writes and reads x then y.
 */
package com.brisavik.knsdk.common.util

import android.os.Parcel
import android.os.Parcelable
import com.brisavik.knsdk.download2.PointPropertiesListener
import kotlin.math.hypot
import kotlin.math.sqrt

class FloatPoint(
	private var _x: Float = 0.0F,
	private var _y: Float = 0.0F
): Parcelable {

	/**
	 * The check uses IEEE float equality, so assigning -0.0F over 0.0F is skipped silently, while
	 * NaN never compares equal and is always stored and reported.
	 */
	var x: Float
		get() = _x
		set(value) {
			if (_x == value) return
			_x = value
			pointPropertiesListener?.updateX(value)
		}

	var y: Float
		get() = _y
		set(value) {
			if (_y == value) return
			_y = value
			pointPropertiesListener?.updateY(value)
		}

	internal var pointPropertiesListener: PointPropertiesListener<Float>? = null

	init {
		x = _x
		y = _y
	}

	constructor(parcel: Parcel) : this() {
		x = parcel.readFloat()
		y = parcel.readFloat()
	}

	constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())

	/**
	 * Negates referencePoint when its dot product with (lineStart - lineEnd) is positive, so
	 * afterwards that product is never positive.
	 */
	fun anchorInward(referencePoint: FloatPoint, lineStart: FloatPoint, lineEnd: FloatPoint) {
		anchorOutward(referencePoint, lineStart, lineEnd, true)
	}

	// Dot product of (lineStart - lineEnd) with the reference point
	fun anchorOutward(referencePoint: FloatPoint, lineStart: FloatPoint, lineEnd: FloatPoint) : Boolean {
		val value1 = lineStart.y * referencePoint.y + (lineStart.x * referencePoint.x - lineEnd.x * referencePoint.x)
		val value2 = lineEnd.y * referencePoint.y
		val total = value1 - value2
		// E.g. start (2,0), end (0,0) and reference (1,5) give 2, so true.
		return total > 0.0F
	}

	/**
	 * Negates referencePoint in place and returns true when it faces the unwanted way: with
	 * inverse false when the dot product is not positive, with inverse true when it is positive;
	 * otherwise returns false untouched.
	 */
	fun anchorOutward(referencePoint: FloatPoint, outerPoint: FloatPoint, innerPoint: FloatPoint, inverse: Boolean) : Boolean {
		val outward = anchorOutward(referencePoint, outerPoint, innerPoint)
		if (outward == !inverse) return false
		referencePoint.x = - referencePoint.x
		referencePoint.y = - referencePoint.y
		return true
	}

	fun distance(pointA: FloatPoint, pointB: FloatPoint) : Float = sqrt(distanceSqu(pointA, pointB))

	fun distanceSqu(pointA: FloatPoint, pointB: FloatPoint) : Float {
		val vector = pointA - pointB

		return vector.x * vector.x + vector.y * vector.y
	}

	operator fun div(dest: Float) : FloatPoint {
		return FloatPoint(0.0F, 0.0F).apply {
			x = this@FloatPoint.x / dest
			y = this@FloatPoint.y / dest
		}
	}

	operator fun div(dest: Int) : FloatPoint {
		return FloatPoint(0.0F, 0.0F).apply {
			x = this@FloatPoint.x / dest
			y = this@FloatPoint.y / dest
		}
	}

	/**
	 * A zero divisor component yields 0 for that coordinate instead of an infinite value; e.g.
	 * (6,5) / (2,0) gives (3,0).
	 */
	operator fun div(dest: FloatPoint) : FloatPoint {
		return FloatPoint(0.0F, 0.0F).apply {
			x = if (dest.x != 0.0F) this@FloatPoint.x / dest.x else 0.0F
			y = if (dest.y != 0.0F) this@FloatPoint.y / dest.y else 0.0F
		}
	}

	/**
	 * Uses IEEE comparison, so 0.0F and -0.0F match and a point holding NaN never equals even
	 * itself.
	 */
	override fun equals(other: Any?): Boolean {
		return (other as? FloatPoint)?.let {
			it.x == x && it.y == y
		} ?: run {
			false
		}
	}

	override fun hashCode(): Int {
		// Adding 0.0F maps -0.0F to 0.0F so equal points share a hash
		return 31 * (x + 0.0F).hashCode() + (y + 0.0F).hashCode()
	}

	/**
	 * Zero counts as non-positive, so with reference (-1,-1) the point (3,-2) becomes (-3,-2); a
	 * zero coordinate never changes, since the setter ignores -0.0F over 0.0F.
	 */
	fun followSigns(referencePoint: FloatPoint) {
		if ((x > 0.0F) != (referencePoint.x > 0.0F)) {
			x = -x
		}
		if ((y > 0.0F) != (referencePoint.y > 0.0F)) {
			y = -y
		}
	}

	/**
	 * Treats both segments as lines, with result1 the fraction along A and result2 along B. Code 2
	 * means collinear (staticPoint set to A's midpoint), 0 parallel (staticPoint zeroed), both
	 * returning flag1 and flag2; otherwise staticPoint is the crossing on A's line and the code is
	 * 1 inside both segments, 3 outside only A, 4 outside only B, 5 outside both. E.g. A
	 * (0,0)-(2,0) and B (1,-1)-(1,1) give d 4, both fractions 0.5, staticPoint (1,0), code 1.
	 */
	fun intersect(startPointA: FloatPoint, endPointA: FloatPoint, startPointB: FloatPoint, endPointB: FloatPoint,
				  staticPoint: FloatPoint, flag1: Float = 0.0F, flag2: Float = 0.0F) : Pair<Int, Pair<Float, Float>> {
		val ua = endPointB.y - startPointB.y
		val ub = endPointA.x - startPointA.x
		val ut = endPointB.x - startPointB.x
		val vt = endPointA.y - startPointA.y
		val d = ub * ua - vt * ut
		val ia = startPointA.y - startPointB.y
		val ib = startPointA.x - startPointB.x
		val at = ut * ia - ua * ib
		val bt = ia * ub - ib * vt
		if (negligible(at) && negligible(bt) && negligible(d)) {
			staticPoint.x = 0.5F * (endPointA.x + startPointA.x)
			staticPoint.y = 0.5F * (endPointA.y + startPointA.y)
			return Pair(2, Pair(flag1, flag2))
		} else if (negligible(d)) {
			staticPoint.x = 0.0F
			staticPoint.y = 0.0F
			return Pair(0, Pair(flag1, flag2))
		} else {
			val result1 = at / d
			val result2 = bt / d
			staticPoint.x = (endPointA.x - startPointA.x) * result1 + startPointA.x
			staticPoint.y = (endPointA.y - startPointA.y) * result1 + startPointA.y

			val outOfRange1 = result1 < 0.0F || result1 > 1.0F
			val outOfRange2 = result2 < 0.0F || result2 > 1.0F

			return if (outOfRange1 and outOfRange2) {
				Pair(5, Pair(result1, result2))
			} else if (outOfRange1) {
				Pair(3, Pair(result1, result2))
			} else if (outOfRange2) {
				Pair(4, Pair(result1, result2))
			} else {
				Pair(1, Pair(result1, result2))
			}
		}
	}

	/**
	 * Tests whether line2's ends fall on different sides of the infinite line through line1, a
	 * point on it counting as the negative side. E.g. line1 (0,0)-(1,0) with line2 (0,1)-(0,-1)
	 * gives cross products 1 and -1, so true.
	 */
	fun intersecting(line1Start: FloatPoint, line1End: FloatPoint, line2Start: FloatPoint, line2End: FloatPoint) : Boolean {
		val pos1 = (line1End.x - line1Start.x) * (line2Start.y - line1Start.y) -
				(line2Start.x - line1Start.x) * (line1End.y - line1Start.y) > 0.0F
		val pos2 = (line1End.x - line1Start.x) * (line2End.y - line1Start.y) -
				(line2End.x - line1Start.x) * (line1End.y - line1Start.y) > 0.0F
		return pos1 != pos2
	}

	fun invert() {
		x = -x
		y = -y
	}

	fun isZeroPoint() : Boolean = (x == 0.0F && y == 0.0F)

	fun length() : Float = hypot(x, y)

	operator fun minus(dest: FloatPoint) : FloatPoint {
		return FloatPoint(0.0F, 0.0F).apply {
			x = this@FloatPoint.x - dest.x
			y = this@FloatPoint.y - dest.y
		}
	}

	fun negligible() : Boolean {
		return negligible(x) and negligible(y)
	}

	/**
	 * Returns the old length; a zero point has length 0 and both coordinates become NaN.
	 */
	fun normalize() : Float {
		val length = length()
		x /= length
		y /= length
		return length
	}

	/**
	 * True when x signs differ and y signs differ or one is zero, or when y signs differ and one x
	 * is zero. E.g. (1,1) and (-1,-1) give true; (1,1) and (-1,1) give false.
	 */
	fun oppositeQuadrant(lineStart: FloatPoint, lineEnd: FloatPoint) : Boolean {
		val startSign = (if (lineStart.x > 0.0F) 1 else if(lineStart.x < 0.0F) -1 else 0) to
		(if (lineStart.y > 0.0F) 1 else if(lineStart.y < 0.0F) -1 else 0)
		val endSign = (if (lineEnd.x > 0.0F) 1 else if(lineEnd.x < 0.0F) -1 else 0) to
		(if (lineEnd.y > 0.0F) 1 else if(lineEnd.y < 0.0F) -1 else 0)

		return (startSign.first != endSign.first &&
				(startSign.second != endSign.second || startSign.second == 0 || endSign.second == 0)) ||
				(startSign.second != endSign.second && (startSign.first == 0 || endSign.first == 0))

	}

	/**
	 * The old x is kept because x is overwritten first; (3,4) becomes (-4,3), and the listener
	 * sees the new x before y changes.
	 */
	fun perpenX() {
		val ox: Float = x
		x = -y
		y = ox
	}

	fun perpenY() {
		val oy: Float = y
		y = x
		x = -oy
	}

	operator fun plus(dest: FloatPoint) : FloatPoint {
		return FloatPoint(0.0F, 0.0F).apply {
			x = this@FloatPoint.x + dest.x
			y = this@FloatPoint.y + dest.y
		}
	}

	fun slope() : Float = y / x

	operator fun times(dest: FloatPoint) : FloatPoint {
		return FloatPoint().apply {
			x = this@FloatPoint.x * dest.x
			y = this@FloatPoint.y * dest.y
		}
	}

	operator fun times(dest: Float) : FloatPoint {
		return FloatPoint().apply {
			x = this@FloatPoint.x * dest
			y = this@FloatPoint.y * dest
		}
	}

	fun toDoublePoint() : DoublePoint = DoublePoint(x.toDouble(), y.toDouble())

	fun toIntPoint() : IntPoint = IntPoint(x.toInt(), y.toInt())

	override fun toString(): String = "point info = [x: ${x} , y: ${y}]"

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeFloat(x)
		parcel.writeFloat(y)
	}

	override fun describeContents(): Int = 0

	fun negligible(value: Float) = (-1.0E-11 < value) && (value < 1.0E-11)

	companion object {
		@JvmField
		val CREATOR = FloatPointCreator()
	}

	class FloatPointCreator : Parcelable.Creator<FloatPoint> {
		override fun createFromParcel(parcel: Parcel): FloatPoint {
			return FloatPoint(parcel)
		}

		override fun newArray(size: Int): Array<FloatPoint?> {
			return arrayOfNulls(size)
		}
	}
}
