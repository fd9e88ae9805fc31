// Stand-in for React Native's DefaultReactActivityDelegate: a ReactActivityDelegate that records
// whether the new architecture (Fabric) is on.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String?,
  val fabricEnabled: Boolean = false,
) : ReactActivityDelegate(activity, mainComponentName)
