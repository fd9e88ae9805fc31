/*
 * Builds a dialog from the base dialog layout, sizes its window from the activity's usable screen
 * area, and wires optional negative and positive buttons. Callers set customView and the actions
 * before calling createDialog, which reads them once to build the views. The click handlers read
 * the actions from the builder again at click time. The button getters stay null until
 * createDialog runs with at least one action set. The dialog is returned even when it is not
 * shown.
 */
package com.brisavik.knsdk.helper

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.R

internal class DialogBuilder(activity: AppCompatActivity) {
    private val activity: Activity = activity
    var customView: View? = null

    var positiveAction: DialogButtonInfo? = null
    var negativeAction: DialogButtonInfo? = null

    private var positiveButton: Button? = null
    private var negativeButton: Button? = null

    fun getPositiveButton() = positiveButton

    fun getNegativeButton() = negativeButton

    /**
     * A width of -1 means the width is computed from the screen, and a height of -1 keeps the
     * layout's own height.
     */
    fun createDialog(width: Int, height: Int, listener: DialogInterface.OnShowListener?): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_base)
        // Touching outside cancels the dialog without a cancel callback and without calling either
        // action's listener.
        dialog.setOnCancelListener(null)
        dialog.setCanceledOnTouchOutside(true)
        val attributes = dialog.window?.attributes?.also { params ->
            var maxWidth = 0
            var maxHeight = 0

            // From API 30 the usable area is the window bounds minus system bar insets, counted
            // even when the bars are hidden. Older versions use the default display's pixel size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = activity.windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

                maxWidth =
                    windowMetrics.bounds.width() - insets.left - insets.right
                maxHeight =
                    windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val displayMetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

                maxWidth = displayMetrics.widthPixels
                maxHeight = displayMetrics.heightPixels
            }

            if (width == -1) {
                val viewMargin = activity.resources.getDimension(R.dimen.size_30).toInt()
                val minWidth = activity.resources.getDimension(R.dimen.size_230).toInt()

                params.gravity = Gravity.CENTER

                // The width follows the shorter side, so it stays the same in portrait and
                // landscape. With a 90 px margin, a 1080x2200 area gives 990.
                var finalWidth = if (maxWidth < maxHeight) {
                    maxWidth - viewMargin
                } else {
                    maxHeight - viewMargin
                }

                // The width is raised to the minimum even when that is wider than the screen.
                if (finalWidth < minWidth) {
                    finalWidth = minWidth
                }
                params.width = finalWidth
            } else {
                params.width = width
            }

            if (height != -1) {
                params.height = height
            }
        }

        // The edited parameters are written back so that the window applies the new width, height
        // and gravity.
        dialog.window?.attributes = attributes

        dialog.findViewById<LinearLayout>(R.id.dialog_navi_ll_content)!!.run {
            // The plain content area is hidden and the custom scroll panel is used instead.
            dialog.findViewById<ScrollView>(R.id.dialog_navi_sv)!!.isFocusable = false
            visibility = View.GONE
            dialog.findViewById<ScrollView>(R.id.dialog_navi_sv_custom)!!.run {
                val customView = customView
                if (customView != null) {
                    addView(customView)
                } else {
                    ViewStyleUtils.applyTypeface(customView?.rootView, dialog.context)
                    // With no custom view, the whole custom panel is hidden.
                    dialog.findViewById<View>(R.id.dialog_navi_fl_custom_panel)!!.visibility = View.GONE
                }
            }

            // With neither action set, the button row is hidden and both button fields stay null.
            if (negativeAction == null && positiveAction == null) {
                dialog.findViewById<View>(R.id.dialog_navi_ll_btns_layout)!!.visibility = View.GONE
            } else {
                // The buttons are stored so callers can restyle them through the getters after
                // creation.
                negativeButton = dialog.findViewById(R.id.dialog_navi_btn_negative)
                positiveButton = dialog.findViewById(R.id.dialog_navi_btn_positive)

                negativeAction.let {
                    if (it == null) {
                        negativeButton?.visibility = View.GONE
                    } else {
                        negativeButton?.text = it.text
                        negativeButton?.setOnClickListener { view ->
                            onNegativeClick(dialog, this@DialogBuilder, view)
                        }
                    }
                }

                positiveAction.let {
                    if (it == null) {
                        positiveButton?.visibility = View.GONE
                    } else {
                        positiveButton?.text = it.text
                        positiveButton?.setOnClickListener { view ->
                            onPositiveClick(dialog, this@DialogBuilder, view)
                        }
                    }
                }
            }
        }

        dialog.setOnShowListener(listener)

        // The dialog is shown only while the activity is not finishing and its decor view has a
        // window token; otherwise it is returned unshown.
        if ((!activity.isFinishing) && (activity.window.decorView.windowToken != null)) {
            dialog.show()
        }

        return dialog
    }

    companion object {
        /**
         * Dismisses before notifying and always passes 0 as the button index, so a listener shared
         * by both buttons cannot tell them apart by that argument.
         */
        private fun onNegativeClick(dialog: Dialog, builder: DialogBuilder, view: View) {
            dialog.dismiss()
            builder.negativeAction?.listener?.onClick(dialog, 0)
        }

        private fun onPositiveClick(dialog: Dialog, builder: DialogBuilder, view: View) {
            dialog.dismiss()
            builder.positiveAction?.listener?.onClick(dialog, 0)
        }
    }
}
