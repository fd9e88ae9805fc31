/*
 * Binds the food info popup and exposes six text views: address, add-via button, close button,
 * distance, telephone and title. inflate adds the layout to the parent and checks eight ids in
 * order. It also requires a button container and an icon but does not keep them. If any id is
 * missing, inflate throws instead of returning.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class PopupInfoFoodBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final KNTextView address;

  @NonNull
  public final KNTextView btnAddVia;

  @NonNull
  public final KNTextView btnClose;

  @NonNull
  public final KNTextView dist;

  @NonNull
  public final KNTextView tel;

  @NonNull
  public final KNTextView title;

  /**
   * All six view parameters are KNTextView, so swapped arguments compile but bind the wrong views;
   * keep the order matched to the call in inflate.
   */
  public PopupInfoFoodBinding(@NonNull ConstraintLayout rootView, @NonNull KNTextView address,
      @NonNull KNTextView btnAddVia, @NonNull KNTextView btnClose, @NonNull KNTextView dist,
      @NonNull KNTextView tel, @NonNull KNTextView title) {
    this.rootView = rootView;
    this.address = address;
    this.btnAddVia = btnAddVia;
    this.btnClose = btnClose;
    this.dist = dist;
    this.tel = tel;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupInfoFoodBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflated without attaching so the popup's own root comes back; it is added to parent before
    // the lookups and stays there if one fails.
    View rootView = inflater.inflate(R.layout.view_popup_info_food, parent, false);
    parent.addView(rootView);
    // Look up each required child; break out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.popup_info_food_address;
      KNTextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.popup_info_food_btn_add_via;
      KNTextView btnAddVia = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVia == null) {
        break missingId;
      }

      id = R.id.popup_info_food_btn_close;
      KNTextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.popup_info_food_btn_constraint_layout;
      // The button container and, further down, the icon are checked only for presence; the
      // constructor has no parameter for either.
      ConstraintLayout popupInfoFoodBtnConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoFoodBtnConstraintLayout == null) {
        break missingId;
      }

      id = R.id.popup_info_food_dist;
      KNTextView dist = ViewBindings.findChildViewById(rootView, id);
      if (dist == null) {
        break missingId;
      }

      id = R.id.popup_info_food_icon;
      AppCompatImageView popupInfoFoodIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoFoodIcon == null) {
        break missingId;
      }

      id = R.id.popup_info_food_tel;
      KNTextView tel = ViewBindings.findChildViewById(rootView, id);
      if (tel == null) {
        break missingId;
      }

      id = R.id.popup_info_food_title;
      KNTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only if all eight lookups succeeded; the cast needs the layout's top element to be
      // a ConstraintLayout.
      return new PopupInfoFoodBinding((ConstraintLayout) rootView, address, btnAddVia, btnClose,
          dist, tel, title);
    }
    // Reached only through a break, with id still set to the first missing view; the message
    // carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
