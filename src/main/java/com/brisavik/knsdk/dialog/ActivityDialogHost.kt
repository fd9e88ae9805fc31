/*
 * Shows dialog fragments through a weakly held activity, so this host does not itself keep the
 * activity alive.
 */
package com.brisavik.knsdk.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import java.lang.ref.WeakReference

class ActivityDialogHost(
    activity: AppCompatActivity
) : DialogHost {

    private val activityRef = WeakReference(activity)

    override fun <T : DialogFragment> showDialog(dialogFragment: T) {
        // Does nothing when the activity is gone, finishing or destroyed, and commits while
        // allowing state loss.
        activityRef.get()
            ?.takeIf { !it.isFinishing && !it.isDestroyed }
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.add(dialogFragment ,dialogFragment::class.java.simpleName)
            ?.commitAllowingStateLoss()
    }
}
