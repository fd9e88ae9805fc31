// Stand-in for Expo's SplashScreenManager: remembers the activity the splash screen was
// registered on. No splash is drawn here.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var registeredActivity: Activity? = null
    private set

  fun registerOnActivity(activity: Activity) {
    registeredActivity = activity
  }
}
