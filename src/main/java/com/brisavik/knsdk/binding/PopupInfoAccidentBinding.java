/*
 * Binds the accident popup layout and keeps references to the close-button container and the
 * address, time and title text views. inflate creates R.layout.view_popup_info_accident, attaches
 * it to the parent, then checks eight IDs in order; four of them, the close text, its constraint
 * layout, the icon and top_layout, must exist but are not stored in fields. The first missing ID
 * ends the walk with a NullPointerException that names it.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class PopupInfoAccidentBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Bound from R.id.close_btn, a RelativeLayout, not from popup_info_accident_btn_close, which is
   * a KNTextView checked only for presence.
   */
  public final RelativeLayout closeBtn;

  public final KNTextView addr;

  public final KNTextView time;

  public final KNTextView title;

  public PopupInfoAccidentBinding(ConstraintLayout rootView,
      RelativeLayout closeBtn, KNTextView addr, KNTextView time,
      KNTextView title) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.addr = addr;
    this.time = time;
    this.title = title;
  }

  // Inflates the layout, always adds it to the parent and binds its child views.
  public static PopupInfoAccidentBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // attachToRoot is false and the addView below does the attaching, so a null parent fails
    // there; the root stays attached even if a later lookup throws.
    View rootView = inflater.inflate(R.layout.view_popup_info_accident, parent, false);
    parent.addView(rootView);
    int id;
    missingId: {
      id = R.id.close_btn;
      RelativeLayout closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.popup_info_accident_addr;
      KNTextView addr = ViewBindings.findChildViewById(rootView, id);
      if (addr == null) {
        break missingId;
      }

      id = R.id.popup_info_accident_btn_close;
      // Only its presence is required; the local is not passed on, so removing this view from the
      // layout makes inflate throw even though no field refers to it.
      KNTextView popupInfoAccidentBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoAccidentBtnClose == null) {
        break missingId;
      }

      id = R.id.popup_info_accident_btn_constraint_layout;
      ConstraintLayout popupInfoAccidentBtnConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoAccidentBtnConstraintLayout == null) {
        break missingId;
      }

      id = R.id.popup_info_accident_icon;
      AppCompatImageView popupInfoAccidentIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoAccidentIcon == null) {
        break missingId;
      }

      id = R.id.popup_info_accident_time;
      KNTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.popup_info_accident_title;
      KNTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_layout;
      // top_layout is required in the same way: checked for presence, not kept.
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The cast requires the popup layout's top element to be a ConstraintLayout.
      return new PopupInfoAccidentBinding((ConstraintLayout) rootView, closeBtn, addr, time,
          title);
    }
    // id still holds whichever of the eight IDs failed, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
