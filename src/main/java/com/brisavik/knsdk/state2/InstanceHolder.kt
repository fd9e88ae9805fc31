/*
 * Holds one ParkingOccupyInfoManager, created on first access and then shared.
 */
package com.brisavik.knsdk.state2

import com.brisavik.knsdk.parking.ParkingOccupyInfoManager

object InstanceHolder {
  val singleton: ParkingOccupyInfoManager = ParkingOccupyInfoManager()
}
