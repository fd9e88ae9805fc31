// Stand-in for Expo's AppContext: the React context and current activity the host hands a module,
// and the channel that carries module and view events to the JavaScript side (here: a listener
// the host sets).
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

class AppContext(
  val reactContext: Context?,
  val currentActivity: Activity?,
  val onEvent: (name: String, body: Any?) -> Unit,
)
