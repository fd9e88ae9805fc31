/*
 * Binds the electric info popup layout and keeps its child views as fields. inflate adds the
 * layout to the parent and resolves sixteen child ids in order. It keeps fifteen of them with the
 * root: the address, two button texts, three charger rows each made of a layout, an icon and a
 * list text, plus distance, icon and title. The button container is only checked for presence. If
 * any id is missing, inflate throws with that id's resource name instead of returning a binding.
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

/**
 * Field names drop the popup_info_electric_ prefix of their ids in different ways; for example,
 * charge2Layout comes from popup_info_electric_charge_2 and electricAddress from
 * popup_info_electric_address.
 */
public final class PopupInfoElectricBinding implements ViewBinding {
  /**
   * Root of the inflated layout, cast from the inflated view in inflate and returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final KNTextView electricAddress;

  @NonNull
  public final KNTextView btnAddVia;

  @NonNull
  public final KNTextView btnClose;

  /**
   * The three charger groups match each other: layout N, icon N and list N come from ids ending in
   * N. Both the constructor and inflate take them as layout, icon, list for 1, then 2, then 3.
   */
  @NonNull
  public final ConstraintLayout charge1Layout;

  @NonNull
  public final AppCompatImageView charge1Icon;

  @NonNull
  public final KNTextView charge1List;

  @NonNull
  public final ConstraintLayout charge2Layout;

  @NonNull
  public final AppCompatImageView charge2Icon;

  @NonNull
  public final KNTextView charge2List;

  @NonNull
  public final ConstraintLayout charge3Layout;

  @NonNull
  public final AppCompatImageView charge3Icon;

  @NonNull
  public final KNTextView charge3List;

  @NonNull
  public final KNTextView dist;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final KNTextView title;

  /**
   * Many parameters share the KNTextView or ConstraintLayout type, so an argument in the wrong
   * place compiles but binds the wrong view; keep this order matched to the call in inflate. The
   * arguments are stored without null checks.
   */
  public PopupInfoElectricBinding(@NonNull ConstraintLayout rootView,
      @NonNull KNTextView electricAddress, @NonNull KNTextView btnAddVia,
      @NonNull KNTextView btnClose, @NonNull ConstraintLayout charge1Layout,
      @NonNull AppCompatImageView charge1Icon, @NonNull KNTextView charge1List,
      @NonNull ConstraintLayout charge2Layout, @NonNull AppCompatImageView charge2Icon,
      @NonNull KNTextView charge2List, @NonNull ConstraintLayout charge3Layout,
      @NonNull AppCompatImageView charge3Icon, @NonNull KNTextView charge3List,
      @NonNull KNTextView dist, @NonNull AppCompatImageView icon, @NonNull KNTextView title) {
    this.rootView = rootView;
    this.electricAddress = electricAddress;
    this.btnAddVia = btnAddVia;
    this.btnClose = btnClose;
    this.charge1Layout = charge1Layout;
    this.charge1Icon = charge1Icon;
    this.charge1List = charge1List;
    this.charge2Layout = charge2Layout;
    this.charge2Icon = charge2Icon;
    this.charge2List = charge2List;
    this.charge3Layout = charge3Layout;
    this.charge3Icon = charge3Icon;
    this.charge3List = charge3List;
    this.dist = dist;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the stored root, which is already a child of the parent passed to inflate.
    return rootView;
  }

  @NonNull
  public static PopupInfoElectricBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflated without attaching, so the result is the popup's root; it is then added to parent
    // before any lookup, and stays there if a lookup fails.
    View rootView = inflater.inflate(R.layout.view_popup_info_electric, parent, false);
    parent.addView(rootView);
    // Look up each required child; break out with the id of the first one missing.
    int id;
    missingId: {
      // The address is the first id checked, so if it is missing, no other id is looked at and the
      // message names popup_info_electric_address.
      id = R.id.popup_info_electric_address;
      KNTextView popupInfoElectricAddress = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricAddress == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_btn_add_via;
      KNTextView popupInfoElectricBtnAddVia = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricBtnAddVia == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_btn_close;
      KNTextView popupInfoElectricBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricBtnClose == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_btn_constraint_layout;
      // The button container is checked only for presence; the constructor has no parameter for
      // it, yet inflate fails without it.
      ConstraintLayout popupInfoElectricBtnConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricBtnConstraintLayout == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_1;
      ConstraintLayout popupInfoElectricCharge1 = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge1 == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_1_icon;
      AppCompatImageView popupInfoElectricCharge1Icon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge1Icon == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_1_list;
      KNTextView popupInfoElectricCharge1List = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge1List == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_2;
      ConstraintLayout popupInfoElectricCharge2 = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge2 == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_2_icon;
      AppCompatImageView popupInfoElectricCharge2Icon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge2Icon == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_2_list;
      KNTextView popupInfoElectricCharge2List = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge2List == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_3;
      ConstraintLayout popupInfoElectricCharge3 = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge3 == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_3_icon;
      AppCompatImageView popupInfoElectricCharge3Icon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge3Icon == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_charge_3_list;
      KNTextView popupInfoElectricCharge3List = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricCharge3List == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_dist;
      KNTextView popupInfoElectricDist = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricDist == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_icon;
      AppCompatImageView popupInfoElectricIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricIcon == null) {
        break missingId;
      }

      id = R.id.popup_info_electric_title;
      KNTextView popupInfoElectricTitle = ViewBindings.findChildViewById(rootView, id);
      if (popupInfoElectricTitle == null) {
        break missingId;
      }

      // Reached only if all sixteen lookups succeeded; the root cast needs the layout's top
      // element to be a ConstraintLayout.
      return new PopupInfoElectricBinding((ConstraintLayout) rootView, popupInfoElectricAddress,
          popupInfoElectricBtnAddVia, popupInfoElectricBtnClose, popupInfoElectricCharge1,
          popupInfoElectricCharge1Icon, popupInfoElectricCharge1List, popupInfoElectricCharge2,
          popupInfoElectricCharge2Icon, popupInfoElectricCharge2List, popupInfoElectricCharge3,
          popupInfoElectricCharge3Icon, popupInfoElectricCharge3List, popupInfoElectricDist,
          popupInfoElectricIcon, popupInfoElectricTitle);
    }
    // Reached only through a break, with id still holding the first id that returned null;
    // getResourceName gives its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it leaves inflate without forcing callers to catch it, and no binding is
    // created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
