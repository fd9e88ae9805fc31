// Stand-in for React Native's ReactActivityDelegate: holds the activity and the main component's
// name. No JavaScript runs here, so no back press is handled by it.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(val activity: Activity?, val mainComponentName: String?) {
  /**
   * Does nothing; React Native's delegate loads the app here.
   */
  open fun onCreate(savedInstanceState: Bundle?) {}

  open fun onBackPressed(): Boolean = false
}
