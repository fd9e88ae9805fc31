/*
 * Binds the emergency info popup. inflate attaches the layout to the parent and checks ten child
 * ids in order. It stores six of them with the root: a close RelativeLayout, a countdown text, a
 * KNCircleProgress and its surrounding layout, the remaining distance and the time. The close
 * text, button container, icon and title must exist but are not kept. A missing id makes inflate
 * throw with that id's name.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNCircleProgress;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class PopupInfoEmergencyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Comes from the unprefixed id close_btn, not from popup_info_emergency_btn_close; that id is a
   * KNTextView that inflate only checks.
   */
  @NonNull
  public final RelativeLayout closeBtn;

  @NonNull
  public final KNTextView btnCountText;

  /**
   * Comes from popup_info_emergency_btn_progress; btnProgressLayout is the RelativeLayout found
   * under popup_info_emergency_btn_progress_layout.
   */
  @NonNull
  public final KNCircleProgress btnProgress;

  @NonNull
  public final RelativeLayout btnProgressLayout;

  @NonNull
  public final KNTextView remainDist;

  @NonNull
  public final KNTextView time;

  /**
   * Stores the six views and root as given, without null checks; four parameters are KNTextView or
   * RelativeLayout, so keep the argument order matched to inflate.
   */
  public PopupInfoEmergencyBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout closeBtn, @NonNull KNTextView btnCountText,
      @NonNull KNCircleProgress btnProgress, @NonNull RelativeLayout btnProgressLayout,
      @NonNull KNTextView remainDist, @NonNull KNTextView time) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.btnCountText = btnCountText;
    this.btnProgress = btnProgress;
    this.btnProgressLayout = btnProgressLayout;
    this.remainDist = remainDist;
    this.time = time;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupInfoEmergencyBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflated detached, then added to parent before the lookups, so the root stays in parent even
    // if a lookup throws.
    View rootView = inflater.inflate(R.layout.view_popup_info_emergency, parent, false);
    parent.addView(rootView);
    // Look up each required child; break out with the id of the first one missing.
    int id;
    missingId: {
      // close_btn is checked first, so if it is missing the message names close_btn whatever else
      // is absent.
      id = R.id.close_btn;
      RelativeLayout closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_btn_close;
      // This close text, the button container, the icon and the title are checked only for
      // presence; none has a constructor parameter.
      KNTextView popupInfoEmergencyBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoEmergencyBtnClose == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_btn_constraint_layout;
      ConstraintLayout popupInfoEmergencyBtnConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoEmergencyBtnConstraintLayout == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_btn_count_text;
      KNTextView btnCountText = ViewBindings.findChildViewById(rootView, id);
      if (btnCountText == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_btn_progress;
      KNCircleProgress btnProgress = ViewBindings.findChildViewById(rootView, id);
      if (btnProgress == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_btn_progress_layout;
      RelativeLayout btnProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnProgressLayout == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_icon;
      AppCompatImageView popupInfoEmergencyIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoEmergencyIcon == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_remain_dist;
      KNTextView remainDist = ViewBindings.findChildViewById(rootView, id);
      if (remainDist == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_time;
      KNTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.popup_info_emergency_title;
      KNTextView popupInfoEmergencyTitle = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoEmergencyTitle == null) {
        break missingId;
      }

      // Reached only if all ten lookups succeeded; the cast needs the layout's root to be a
      // ConstraintLayout.
      return new PopupInfoEmergencyBinding((ConstraintLayout) rootView, closeBtn,
          btnCountText, btnProgress, btnProgressLayout, remainDist, time);
    }
    // Reached only through a break; id holds the first failed lookup, and getResourceName gives
    // its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
