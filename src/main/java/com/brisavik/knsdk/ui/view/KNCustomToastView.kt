/*
 * Shows a short text message as a view that fades in and out, in either a full-width or a
 * content-width layout. A show call always sets the text, but it starts the 500 ms fade-in only
 * when no fade-in is running and the toast layout is not already visible. The animating and narrow
 * flags are cleared only when hide's fade-out ends. The lifecycle hooks of the base component are
 * left empty.
 */
package com.brisavik.knsdk.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.ToastBinding
import com.brisavik.knsdk.ui.events.ToastAutoHideListener
import com.brisavik.knsdk.ui.events.ToastHideListener
import com.brisavik.knsdk.ui.component.KNComponentView

internal class KNCustomToastView @JvmOverloads constructor(
   context: Context,
   attrs: AttributeSet? = null,
   defStyle: Int = DEFAULT_STYLE
) : KNComponentView(context, attrs, defStyle){

   companion object {
      const val DEFAULT_STYLE = 0
   }

   /**
    * Inflated straight into this view, so the toast's layout is a child of this component from
    * construction onwards.
    */
   val binding : ToastBinding = ToastBinding.inflate(LayoutInflater.from(context), this, true)

   fun showWide(text : String){
      // A wide toast stretches the text to the parent's width.
      setMargin(true)
      binding.toastLayout.setBackgroundResource(R.drawable.kn_custom_toast_bg_night)
      binding.toastLayout.setBackgroundResource(R.drawable.kn_custom_toast_bg)
      binding.toastText.text = text
      if(animating.not() && binding.toastLayout.visibility != View.VISIBLE){ // 이미 view가 나타나는 중이거나, 이미 show된 상태면 새로운 show 무시
         animating = true
         binding.toastLayout.run {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(500).setListener(ToastHideListener(this@KNCustomToastView))
         }
      }
   }

   /**
    * Set to true when a fade-in starts and cleared only at the end of hide's fade-out, so a show
    * call made during that time only replaces the text.
    */
   var animating = false
   /**
    * True only from the start of a narrow fade-in until hide's fade-out finishes; showWide never
    * sets it.
    */
   var narrow = false
   fun showNarrow(text : String?){
      setMargin(false)
      binding.toastLayout.setBackgroundResource(R.drawable.kn_custom_toast_bg)
      // A null text clears the label instead of failing.
      binding.toastText.text = text ?: ""
      if(animating.not() && binding.toastLayout.visibility != View.VISIBLE){ // 이미 view가 나타나는 중이거나, 이미 show된 상태면 새로운 show 무시
         animating = true
         narrow = true
         binding.toastLayout.run {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(500).setListener(ToastAutoHideListener(this@KNCustomToastView))
         }
      }
   }

   /**
    * Replaces the text's layout params: MATCH_PARENT width when isWide is true and WRAP_CONTENT
    * width otherwise, with MATCH_PARENT height in both cases.
    */
   private fun setMargin(isWide: Boolean) {
      val params=if(isWide)
          RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
      else RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
      binding.toastText.layoutParams = params
   }

   /**
    * Fades the toast out over 500 ms, then marks it GONE and clears both flags. Calling it when
    * the toast is already GONE does nothing.
    */
   fun hide(){
      if(binding.toastLayout.visibility == View.GONE) return

      binding.toastLayout.run{
         // Resetting alpha to 1 makes the fade-out start from full opacity, even if the fade-in
         // was cut off partway.
         alpha = 1f
         animate().alpha(0f).setDuration(500).setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
               animating = false
               narrow = false
               visibility = View.GONE
            }
         })
      }
   }



   override fun initialize() {

   }

   override fun layoutSubViews() {

   }

   override fun checkVisibility() {

   }

   override fun setViewState() {

   }

   override fun setComponentValue() {

   }

   override fun setDarkMode() {

   }

   override fun setStatusBarHeight() {

   }
}
