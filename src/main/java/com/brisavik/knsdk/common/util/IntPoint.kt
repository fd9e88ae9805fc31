/*
 * Holds a mutable integer point that can travel through an Android Parcel and compares by value.
 * Unlike the float and double points, its setters report every assignment to the listener, even
 * when the value is unchanged.
 */
package com.brisavik.knsdk.common.util

import android.os.Parcel
import android.os.Parcelable
import com.brisavik.knsdk.download2.PointPropertiesListener

class IntPoint(
	private var _x: Int = 0,
	private var _y: Int = 0
): Parcelable {

	var x: Int
		get() = _x
		set(value) {
			_x = value
			pointPropertiesListener?.updateX(x)
		}

	var y: Int
		get() = _y
		set(value) {
			_y = value
			pointPropertiesListener?.updateY(y)
		}

	internal var pointPropertiesListener: PointPropertiesListener<Int>? = null

	init {
		x = _x
		y = _y
	}

	constructor(parcel: Parcel) : this() {
		x = parcel.readInt()
		y = parcel.readInt()
	}

	/**
	 * Truncates toward zero: (2.7, -2.7) becomes (2, -2).
	 */
	constructor(point: FloatPoint) : this() {
		x = point.x.toInt()
		y = point.y.toInt()
	}

	override fun equals(other: Any?): Boolean {
		return (other as? IntPoint)?.let {
			it.x == x && it.y == y
		} ?: run {
			false
		}
	}

	/**
	 * Equal points give equal hashes, e.g. (1,2) gives 33; the hash changes whenever x or y is
	 * mutated.
	 */
	override fun hashCode(): Int = 31 * x + y

	internal fun isZeroPoint() : Boolean = (x == 0 && y == 0)

	fun toFloatPoint() : FloatPoint = FloatPoint(x.toFloat(), y.toFloat())

	override fun toString(): String = "point info = [x: ${x} , y: ${y}]"

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(x)
		parcel.writeInt(y)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR = IntPointCreator()
	}

	class IntPointCreator : Parcelable.Creator<IntPoint> {
		override fun createFromParcel(parcel: Parcel): IntPoint {
			return IntPoint(parcel)
		}

		override fun newArray(size: Int): Array<IntPoint?> {
			return arrayOfNulls(size)
		}
	}
}
