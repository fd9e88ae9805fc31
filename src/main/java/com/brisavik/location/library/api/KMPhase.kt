/*
 * Gives each deployment phase a lowercase string value.
 */
package com.brisavik.location.library.api

enum class KMPhase(val phase: String) {
  ALPHA("alpha"),
  SANDBOX("sandbox"),
  PRODUCTION("production")
}
