/*
 * Carries a dialog button's click listener and its label text.
 */
package com.brisavik.knsdk.helper

import android.content.DialogInterface

internal class DialogButtonInfo(val listener: DialogInterface.OnClickListener?) {
    val text = ""
}
