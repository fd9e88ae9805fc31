/*
 * Inflates the sign panel into a parent and binds a nested auxiliary panel plus the main sign
 * image, the speed limit texts and the speed text. The auxiliary panel is found first under the
 * root. Its own children are then resolved inside it and packed into a SignAuxiliaryBinding before
 * any main sign view is searched. Each stage reports the first id it cannot find in a
 * NullPointerException, using the resources of the view it was searching, and the root serves as
 * both rootView and signMainInfoRl.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class SignBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Built from the children of the sign_auxiliary view rather than from the panel root.
   */
  public final SignAuxiliaryBinding signAuxiliary;

  public final AppCompatImageView signMainImg;

  public final KNTextView signMainLimit;

  public final ConstraintLayout signMainLimitLayout;

  public final KNTextView signMainLimitUnit;

  public final KNTextView signMainSpeed;

  /**
   * Same object as rootView; inflate passes the cast root for both.
   */
  public final ConstraintLayout signMainInfoRl;

  public SignBinding(ConstraintLayout rootView, SignAuxiliaryBinding signAuxiliary,
      AppCompatImageView signMainImg, KNTextView signMainLimit,
      ConstraintLayout signMainLimitLayout, KNTextView signMainLimitUnit,
      KNTextView signMainSpeed, ConstraintLayout signMainInfoRl) {
    this.rootView = rootView;
    this.signAuxiliary = signAuxiliary;
    this.signMainImg = signMainImg;
    this.signMainLimit = signMainLimit;
    this.signMainLimitLayout = signMainLimitLayout;
    this.signMainLimitUnit = signMainLimitUnit;
    this.signMainSpeed = signMainSpeed;
    this.signMainInfoRl = signMainInfoRl;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null, and the root is attached to it before any lookup, so a failed lookup
   * still leaves the inflated view in the parent.
   */
  public static SignBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.view_sign, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      id = R.id.sign_auxiliary;
      View signAuxiliary = ViewBindings.findChildViewById(rootView, id);
      if (signAuxiliary == null) {
        break missingId;
      }

      // Children of the auxiliary panel are looked up inside the panel itself
      SignAuxiliaryBinding auxiliaryBinding;
      // auxiliaryBinding is declared without a value; Java's definite assignment accepts its later
      // use because the only path out of this block that skips the throw goes through its
      // assignment.
      int auxiliaryId;
      auxiliaryFound: {
        // Every lookup in this block sets auxiliaryId first, so a break lands on the throw with
        // that id; for example, if only sign_back_camera is missing, the nine lookups before it
        // pass, the exception names sign_back_camera, and sign_bus_auxiliary_camera is never
        // searched.
        missingAuxiliaryId: {
          auxiliaryId = R.id.sign_auxiliary_camera;
          ConstraintLayout signAuxiliaryCamera = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signAuxiliaryCamera == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_camera_remain_dist;
          KNTextView signAuxiliaryCameraRemainDist = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signAuxiliaryCameraRemainDist == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_camera_remain_dist_unit;
          KNTextView signAuxiliaryCameraRemainDistUnit = ViewBindings.findChildViewById(
              signAuxiliary, auxiliaryId);
          if (signAuxiliaryCameraRemainDistUnit == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_caution;
          AppCompatImageView signAuxiliaryCaution = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signAuxiliaryCaution == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_section;
          ConstraintLayout signAuxiliarySection = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signAuxiliarySection == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_section_remain_time_layout;
          LinearLayout signAuxiliarySectionRemainTimeLayout = ViewBindings.findChildViewById(
              signAuxiliary, auxiliaryId);
          if (signAuxiliarySectionRemainTimeLayout == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_section_remain_time_txt;
          KNTextView signAuxiliarySectionRemainTimeTxt = ViewBindings.findChildViewById(
              signAuxiliary, auxiliaryId);
          if (signAuxiliarySectionRemainTimeTxt == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_section_speed;
          KNTextView signAuxiliarySectionSpeed = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signAuxiliarySectionSpeed == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_auxiliary_section_title;
          KNTextView signAuxiliarySectionTitle = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signAuxiliarySectionTitle == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_back_camera;
          ImageView signBackCamera = ViewBindings.findChildViewById(signAuxiliary, auxiliaryId);
          if (signBackCamera == null) {
            break missingAuxiliaryId;
          }

          auxiliaryId = R.id.sign_bus_auxiliary_camera;
          ImageView signBusAuxiliaryCamera = ViewBindings.findChildViewById(signAuxiliary,
              auxiliaryId);
          if (signBusAuxiliaryCamera == null) {
            break missingAuxiliaryId;
          }

          // The cast requires sign_auxiliary to be a ConstraintLayout; the constructor receives
          // that root plus nine of the views found above, in this argument order.
          auxiliaryBinding = new SignAuxiliaryBinding((ConstraintLayout) signAuxiliary,
              signAuxiliaryCamera, signAuxiliaryCameraRemainDist,
              signAuxiliaryCameraRemainDistUnit, signAuxiliaryCaution, signAuxiliarySection,
              signAuxiliarySectionRemainTimeTxt, signAuxiliarySectionSpeed, signBackCamera,
              signBusAuxiliaryCamera);
          break auxiliaryFound;
        }
        // Resolves the missing auxiliary child's id through the auxiliary view's resources and
        // exits the method, so the main sign lookups below are skipped.
        String missingAuxiliaryId = signAuxiliary.getResources().getResourceName(auxiliaryId);
        throw new NullPointerException(
            "Missing required view with ID: ".concat(missingAuxiliaryId));
      }

      // The main sign views are searched under the panel root, and only after the auxiliary panel
      // has fully resolved.
      id = R.id.sign_main_img;
      AppCompatImageView signMainImg = ViewBindings.findChildViewById(rootView, id);
      if (signMainImg == null) {
        break missingId;
      }

      id = R.id.sign_main_limit;
      KNTextView signMainLimit = ViewBindings.findChildViewById(rootView, id);
      if (signMainLimit == null) {
        break missingId;
      }

      id = R.id.sign_main_limit_layout;
      ConstraintLayout signMainLimitLayout = ViewBindings.findChildViewById(rootView, id);
      if (signMainLimitLayout == null) {
        break missingId;
      }

      id = R.id.sign_main_limit_unit;
      KNTextView signMainLimitUnit = ViewBindings.findChildViewById(rootView, id);
      if (signMainLimitUnit == null) {
        break missingId;
      }

      id = R.id.sign_main_speed;
      KNTextView signMainSpeed = ViewBindings.findChildViewById(rootView, id);
      if (signMainSpeed == null) {
        break missingId;
      }

      // Reached only when every lookup passed; a root that is not a ConstraintLayout fails this
      // cast with ClassCastException.
      ConstraintLayout signMainInfoRl = (ConstraintLayout) rootView;

      return new SignBinding(signMainInfoRl, auxiliaryBinding, signMainImg, signMainLimit,
          signMainLimitLayout, signMainLimitUnit, signMainSpeed, signMainInfoRl);
    }
    // id holds the main-panel lookup that failed, including sign_auxiliary itself if the nested
    // panel was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
