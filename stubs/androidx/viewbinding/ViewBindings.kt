// Stand-in for androidx.viewbinding's ViewBindings (not served): finds a direct child by id.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {
  @JvmStatic
  fun <T : View> findChildViewById(rootView: View?, id: Int): T? {
    if (rootView !is ViewGroup) return null
    for (i in 0 until rootView.childCount) {
      val view = rootView.getChildAt(i).findViewById<T>(id)
      if (view != null) return view
    }
    return null
  }
}
