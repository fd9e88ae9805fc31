/*
 * Holds one thermal summary: start and end times, an event count, a state and two level bytes.
 */
package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.common.network.analytixlog.KNThermalState

class ThermalItems(
  val startTime: Long,
  val endTime: Long,
  val count: Int,
  val state: KNThermalState,
  val highLevel: Byte,
  val lowLevel: Byte
)
