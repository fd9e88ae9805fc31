/*
 * Extends the platform Location with a validity flag, filter, clamped open-sky accuracy, timing
 * fields and optional indoor parking data. The provider and Location constructors seed
 * latestMeasuredTime from the base time. The KMLocation copy constructor carries every extra field
 * over and builds a fresh IndoorLocInfo, so the copy and the source never share indoor state.
 * toString appends an indoor summary only when indoor info exists.
 */
package com.brisavik.location.library.api

import android.location.Location

open class KMLocation : Location {
  /**
   * 유효 여부, 기본 값은 true
   */
  var isValid: Boolean = true
  /**
   * filter 값, 기본 값은 VEHICLE
   */
  var filter: KMFilter = KMFilter.VEHICLE
  /**
   * open sky 정확도, 0.0 ~ 1.0 범위로 보정되며 default 는 1.0
   */
  var openSkyAccuracy: Float = 1.0f
    set(value) {
      // Clamps to 0.0..1.0: 1.5 stores 1.0, -0.2 stores 0.0 and 0.7 stays as is; NaN fails both
      // comparisons and is stored unchanged.
      when {
        value > 1.0f -> {
          field = 1.0f
        }

        value < 0.0f -> {
          field = 0.0f
        }

        else -> {
          field = value
        }
      }
    }

  /**
   * 측정 정보 업데이트 시각(system time stamp), 기본 값은 객체 생성 시각
   */
  internal var measurementUpdateSystemTime: Long = System.currentTimeMillis()
  /**
   * 위치 정보 출처 구분 필드
   */
  internal var locFrom: String = ""

  /**
   * 최근 측정 시각, 생성 시 Location 의 time 으로 초기화
   */
  var latestMeasuredTime: Long

  var estimatedTimeLag: Long = 0

  /**
   * 외부 플래그, 기본 값은 false
   */
  internal var externalFlag: Boolean = false

  /**
   * 실내 정보를 담기 위한 필드
   */
  var indoorLocInfo: IndoorLocInfo? = null

  /**
   * latestMeasuredTime is read from the base time only here, so a later setTime does not change
   * it.
   */
  constructor(provider: String) : super(provider) {
    latestMeasuredTime = super.getTime()
  }

  constructor(location: Location) : super(location) {
    latestMeasuredTime = super.getTime()
  }

  /**
   * The base copy constructor copies only Location fields, so each KMLocation field is copied by
   * hand; a new field added to the class must also be added here.
   */
  constructor(kmLocation: KMLocation) : super(kmLocation) {
    latestMeasuredTime = kmLocation.latestMeasuredTime
    isValid = kmLocation.isValid
    filter = kmLocation.filter
    openSkyAccuracy = kmLocation.openSkyAccuracy
    estimatedTimeLag = kmLocation.estimatedTimeLag
    measurementUpdateSystemTime = kmLocation.measurementUpdateSystemTime
    externalFlag = kmLocation.externalFlag
    locFrom = kmLocation.locFrom
    // A null indoorLocInfo stays null; otherwise each field is copied into a new object, so
    // editing the copy's indoor info leaves the source untouched.
    kmLocation.indoorLocInfo?.let { info ->
      indoorLocInfo = IndoorLocInfo().also {
        it.parkingLotId = info.parkingLotId
        it.floorDisplayName = info.floorDisplayName
        it.sourceCode = info.sourceCode
        it.x = info.x
        it.y = info.y
        it.scc = info.scc
        it.scr = info.scr
        it.absoluteHeading = info.absoluteHeading
        it.velocity = info.velocity
        it.phase = info.phase
        it.calculatedTime = info.calculatedTime
        it.mode = info.mode
        it.isIndoor = info.isIndoor
        it.inOutStatus = info.inOutStatus
        it.parkingZone = info.parkingZone
        it.indoorValidity = info.indoorValidity
        it.indoorValidityFlag = info.indoorValidityFlag
      }
    }
  }

  override fun toString(): String {
    var base = "time=" + this.time +
            ", provider=" + this.provider +
            ", valid=" + this.isValid +
            ", lat=" + this.latitude +
            ", lon=" + this.longitude +
            ", speed=" + this.speed +
            ", bearing=" + this.bearing +
            ", acc=" + this.accuracy

    // Appends mode/floor/lot/zone/in-out status, for example ", indoorInfo=/B1/-1//UNKNOWN" for a
    // new IndoorLocInfo with only floorDisplayName set to "B1".
    indoorLocInfo?.let {
      base += ", indoorInfo=" +
              it.mode + "/" +
              it.floorDisplayName + "/" +
              it.parkingLotId + "/" +
              it.parkingZone + "/" +
              it.inOutStatus
    }

    return base
  }

  /**
   * Defaults mark an unset state: lot -1, validity flag -1, empty strings and UNKNOWN in/out
   * status.
   */
  class IndoorLocInfo {
    var parkingLotId: Int = -1
    var floorDisplayName: String = ""
    var sourceCode: String = ""
    internal var scc: Double = 0.0
    internal var scr: Double = 0.0
    internal var x: Double = 0.0
    internal var y: Double = 0.0
    internal var absoluteHeading: Double = 0.0
    internal var velocity: Double = 0.0
    internal var phase: Int = 0
    internal var calculatedTime: Double = 0.0
    internal var mode: String = ""
    internal var isIndoor: Boolean = false

    var inOutStatus: KMInOutStatus = KMInOutStatus.UNKNOWN
    var parkingZone: String = ""

    var indoorValidity: Boolean = false
    var indoorValidityFlag: Int = -1
  }

  /**
   * Each status carries an integer code from -1 for UNKNOWN to 3 for IN_TO_OUT.
   */
  enum class KMInOutStatus(val status: Int) {
    UNKNOWN(-1),
    OUTDOOR(0),
    INDOOR(1),
    OUT_TO_IN(2),
    IN_TO_OUT(3)
  }
}
