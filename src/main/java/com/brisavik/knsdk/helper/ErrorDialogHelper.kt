/*
 * Builds the SDK's error dialog from the dialog_base_error layout and keeps the most recently
 * built dialog in a private field. If that dialog belongs to the same activity, a new request
 * returns it unchanged, ignoring the new texts, image and actions. Otherwise the views are looked
 * up, a DialogBuilder receives the custom view and the button actions, and its createDialog
 * callback fills in texts, icons, button styles and sizes. The same callback also records the
 * dialog for reuse and installs the accessibility delegates.
 */
package com.brisavik.knsdk.helper

import android.app.Dialog
import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.view.KNTextView

object ErrorDialogHelper {

    /**
     * Holds the last dialog built. It is assigned inside the createDialog callback and compared
     * against the activity on each request.
     */
    private var dialog: Dialog? = null

    internal object ErrorDialogFactory {
        @Suppress("UNUSED_EXPRESSION", "NAME_SHADOWING")
        fun createDialog(
            activity: AppCompatActivity,
            message: String?,
            errorcode: String?,
            reiTitle: String?,
            reiDesc: String?,
            positiveText: String?,
            negativeText: String?,
            imageResId: Int,
            positiveAction: DialogInterface.OnClickListener?,
            negativeAction: DialogInterface.OnClickListener?
        ): Dialog {
            val dialog = ErrorDialogHelper.dialog
            dialog?.let {
                // The reuse check compares the dialog's context with the activity. Its reference
                // to the activity is held until a dialog for another activity replaces it.
                if (it.context == activity) {
                    return it
                }
            }

            val vParent: ViewGroup? = null
            val resources = activity.resources
            var dialogWidth = resources.getDimensionPixelSize(R.dimen.size_300)
            // Button height and text size are read here in pixels. Both buttons are given them
            // later in the callback.
            val buttonHeight = resources.getDimensionPixelSize(R.dimen.size_55)
            val defaultFontSize = resources.getDimensionPixelOffset(R.dimen.size_16)
            // Inflated with no parent and attachToRoot false. The builder receives the view
            // unattached as its custom view.
            val container = activity.layoutInflater.inflate(
                R.layout.dialog_base_error, vParent, false
            )
            val dialogRootLayout = container.findViewById<LinearLayout>(R.id.dialog_root_layout)
            val tvMessage = container.findViewById<KNTextView>(R.id.dialog_error_tv_message)
            val tvErrorCode = container.findViewById<KNTextView>(R.id.dialog_error_tv_errorcode)
            val tvDesc = container.findViewById<KNTextView>(R.id.dialog_error_tv_desc)
            val tvReiTitle = container.findViewById<KNTextView>(R.id.dialog_error_iv_rei_title)
            val tvReiDesc = container.findViewById<KNTextView>(R.id.dialog_error_iv_rei_desc)
            val scrollViewRei = container.findViewById<ScrollView>(R.id.dialog_error_sv_rei_layout)
            val imgKakaoFriends =
                container.findViewById<AppCompatImageView>(R.id.dialog_error_iv_kakao_friends)
            val imgWarning = container.findViewById<AppCompatImageView>(R.id.dialog_error_iv_warning)
            val topspaceDialog =
                container.findViewById<View>(R.id.dialog_error_iv_dialog_topspace)
            val topspaceContent =
                container.findViewById<View>(R.id.dialog_error_iv_content_topspace)
            val vLine = container.findViewById<View>(R.id.dialog_error_v_line)
            val desc: String? = null

            val builder = DialogBuilder(activity).apply {
                customView = container
                // A button action is set only when a listener was passed, so a null listener
                // leaves that builder slot untouched.
                if (positiveAction != null) {
                    this.positiveAction = DialogButtonInfo(positiveAction)
                }
                if (negativeAction != null) {
                    this.negativeAction = DialogButtonInfo(negativeAction)
                }
            }

            // The lambda gets the created dialog, which is cast to Dialog below. All view setup
            // happens there, against views found in the inflated container.
            return builder.createDialog(
                dialogWidth, -1
            ) { newDialog ->
                if (imageResId != -1) {
                    dialogWidth = resources.getDimensionPixelSize(R.dimen.size_275)
                }

                builder.getPositiveButton()?.text = positiveText
                builder.getNegativeButton()?.text = negativeText
                val window = (newDialog as Dialog).window
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                    // The !! throws if the dialog window has no dialog_navi_ll_rootview view.
                    // Clearing both backgrounds lets the custom layout's own shape show.
                    window.findViewById<View>(R.id.dialog_navi_ll_rootview)!!
                        .setBackgroundResource(android.R.color.transparent)
                }

                // A null or empty message leaves the layout's default text. Otherwise the message
                // is parsed as legacy-mode HTML so inline markup renders.
                if (TextUtils.isEmpty(message).not()) {
                    val spanedMessage: CharSequence =
                        Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                    tvMessage!!.text = spanedMessage
                }

                // The error code view stays hidden unless a non-empty code is given. A code
                // containing either substring below also gets the grey stroked positive button
                // with black text.
                if (TextUtils.isEmpty(errorcode).not()) {
                    tvErrorCode!!.text = errorcode
                    tvErrorCode!!.visibility = View.VISIBLE
                    if (errorcode?.contains("R402") == true || errorcode?.contains("R404") == true) {
                        builder.getPositiveButton()?.setBackgroundResource(R.drawable.kn_dialog_base_bg_rect_grey_with_stroke)
                        builder.getPositiveButton()?.setTextColor(
                            ContextCompat.getColor(
                                activity.baseContext, android.R.color.black
                            )
                        )
                    }
                }

                if (TextUtils.isEmpty(desc).not()) {
                    tvDesc!!.text = desc
                    tvDesc!!.visibility = View.VISIBLE
                    vLine!!.visibility = View.VISIBLE
                }

                // The scrollable section becomes visible only when reiTitle is non-empty. reiDesc
                // is written separately below, but it appears only if the title made the scroll
                // view visible.
                if (TextUtils.isEmpty(reiTitle).not()) {
                    tvReiTitle!!.text = reiTitle
                    scrollViewRei!!.visibility = View.VISIBLE
                    // ScrollView 내부 스크롤이 가능하도록 터치 이벤트 설정
                    scrollViewRei!!.setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                // 터치가 시작되면 부모 뷰가 이벤트를 가로채지 않도록 함
                                v.parent.requestDisallowInterceptTouchEvent(true)
                            }
                            MotionEvent.ACTION_UP -> {
                                // 터치가 끝나면 부모 뷰가 다시 이벤트를 가로챌 수 있도록 함
                                v.parent.requestDisallowInterceptTouchEvent(false)
                            }
                        }
                        false
                    }
                }

                if (TextUtils.isEmpty(reiDesc).not()) {
                    tvReiDesc!!.text = reiDesc
                }

                // An image ID of -1 means no illustration, and the warning icon is shown instead.
                // Any other ID shows that image plus both top spacers.
                if (imageResId != -1) {
                    imgKakaoFriends!!.setImageResource(imageResId)
                    imgKakaoFriends!!.visibility = View.VISIBLE
                    topspaceDialog!!.visibility = View.VISIBLE
                    topspaceContent!!.visibility = View.VISIBLE
                } else {
                    imgWarning!!.visibility = View.VISIBLE
                }
                // Whenever a negative action exists, the negative button gets the grey stroked
                // background with black text.
                if (negativeAction != null) {
                    builder.getNegativeButton()?.setBackgroundResource(R.drawable.kn_dialog_base_bg_rect_grey_with_stroke)
                    builder.getNegativeButton()?.setTextColor(
                        ContextCompat.getColor(
                            activity.baseContext, android.R.color.black
                        )
                    )
                }

                val buttonPositive = builder.getPositiveButton()
                val buttonNegative = builder.getNegativeButton()
                val positiveLayoutParams = buttonPositive?.layoutParams
                val negativeLayoutParams = buttonNegative?.layoutParams
                // The layout params are written back so the new height takes effect. A missing
                // button is skipped through the safe calls.
                positiveLayoutParams?.height = buttonHeight
                negativeLayoutParams?.height = buttonHeight
                buttonPositive?.layoutParams = positiveLayoutParams
                buttonNegative?.layoutParams = negativeLayoutParams
                buttonPositive?.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize.toFloat())
                buttonNegative?.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize.toFloat())

                // Recorded here so the next request from the same activity returns this dialog.
                ErrorDialogHelper.dialog = newDialog

                // The root layout gets a delegate built from the message and both rei text views.
                // The !! requires all three to exist in the layout.
                dialogRootLayout!!.accessibilityDelegate = AccessibilityDescriptionDelegate(
                    tvMessage!!, tvReiTitle!!, tvReiDesc!!
                )
                buttonPositive?.let {
                    ViewCompat.setAccessibilityDelegate(
                        it, SafeDriveAccessibilityDelegate(positiveText)
                    )
                }

                // Sends a focus event from the root layout once setup is done.
                dialogRootLayout!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }
}
