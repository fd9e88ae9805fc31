/*
 * A contract for displaying a DialogFragment; each implementation decides where it attaches.
 */
package com.brisavik.knsdk.dialog

import androidx.fragment.app.DialogFragment

interface DialogHost {

    fun <T : DialogFragment> showDialog(dialogFragment: T)
}
