/*
 * Holds a mutable pair of doubles that can travel through an Android Parcel and that reports each
 * real change of x or y to an optional listener. The setters skip equal values, so the listener
 * fires only on change, and writeToParcel and the Parcel constructor must keep the same x-then-y
 * order.
 */
package com.brisavik.knsdk.common.util

import android.os.Parcel
import android.os.Parcelable
import com.brisavik.knsdk.download2.PointPropertiesListener

class DoublePoint(
	private var _x: Double = 0.0,
	private var _y: Double = 0.0
): Parcelable {

	var x: Double
		get() = _x
		set(value) {
			if (_x == value) return
			_x = value
			pointPropertiesListener?.updateX(value)
		}

	var y: Double
		get() = _y
		set(value) {
			if (_y == value) return
			_y = value
			pointPropertiesListener?.updateY(value)
		}

	internal var pointPropertiesListener: PointPropertiesListener<Double>? = null

	/**
	 * These assignments go through the setters but find the value unchanged, and no listener can
	 * be attached yet, so nothing is reported.
	 */
	init {
		x = _x
		y = _y
	}

	constructor(parcel: Parcel) : this(
		parcel.readDouble(),
		parcel.readDouble()
	)

	operator fun minus(dest: DoublePoint) : DoublePoint {
		return DoublePoint(0.0, 0.0).apply {
			x = this@DoublePoint.x - dest.x
			y = this@DoublePoint.y - dest.y
		}
	}

	fun set(other: DoublePoint) {
		x = other.x
		y = other.y
	}

	fun toFloatPoint() : FloatPoint = FloatPoint(x.toFloat(), y.toFloat())

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeDouble(x)
		parcel.writeDouble(y)
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR = DoublePointCreator()
	}

	class DoublePointCreator : Parcelable.Creator<DoublePoint> {
		override fun createFromParcel(parcel: Parcel): DoublePoint {
			return DoublePoint(parcel)
		}

		override fun newArray(size: Int): Array<DoublePoint?> {
			return arrayOfNulls(size)
		}
	}

}
