/*
 * Receives the tapped user-location marker, or a tap that missed it.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation

interface UserLocationClickListener {
    fun onUserLocationSelected(knRoute: KNMapUserLocation)
    fun onMissClick()
}
