/*
 * Declares one callback, onAnimStop, for animation stop notifications.
 */
package com.brisavik.knsdk.mapview

interface AnimationListener {
  fun onAnimStop()
}
