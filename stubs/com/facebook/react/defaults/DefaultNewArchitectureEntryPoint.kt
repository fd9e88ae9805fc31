// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is off here.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /**
   * Fixed false; React Native's load() can set it true.
   */
  @JvmStatic
  val fabricEnabled: Boolean = false
}
