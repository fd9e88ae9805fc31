/*
 * Inflates the section info panel into a parent, checks that the fold button and the list area
 * contain every required view, and returns a binding with the root, a fold button binding and the
 * route choose button with its layout. The fold button's children are checked in a nested labeled
 * block that reports failures through the fold view's resources, while the remaining lookups run
 * against the panel root. Lookups run in a fixed order, and the first missing id is the one
 * reported.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class SectionInfoBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /** Folding button */
  public final SectionInfoFoldBinding btnFold;

  public final KNTextView routeChooseBtn;

  public final ConstraintLayout routeChooseBtnLayout;

  public SectionInfoBinding(ConstraintLayout rootView, SectionInfoFoldBinding btnFold,
      KNTextView routeChooseBtn, ConstraintLayout routeChooseBtnLayout) {
    this.rootView = rootView;
    this.btnFold = btnFold;
    this.routeChooseBtn = routeChooseBtn;
    this.routeChooseBtnLayout = routeChooseBtnLayout;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static SectionInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.view_section_info, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      id = R.id.btn_fold;
      View btnFold = ViewBindings.findChildViewById(rootView, id);
      if (btnFold == null) {
        break missingId;
      }
      // Cast before the fold children are checked, so a fold view that is not a ConstraintLayout
      // fails with ClassCastException rather than with a missing-id error.
      ConstraintLayout btnFoldLayout = (ConstraintLayout) btnFold;

      // Children of the fold button are looked up inside the fold button itself
      int foldId;
      // Two labels split the outcomes: breaking foldFound after the last lookup skips the throw,
      // while breaking missingFoldId falls into it with foldId still set to the id that was not
      // found, such as R.id.sectioninfo_fold_arrow when only the arrow is absent.
      foldFound: {
        missingFoldId: {
          foldId = R.id.sectioninfo_fold;
          KNTextView sectioninfoFold = ViewBindings.findChildViewById(btnFold, foldId);
          if (sectioninfoFold == null) {
            break missingFoldId;
          }

          foldId = R.id.sectioninfo_fold_arrow;
          ImageView sectioninfoFoldArrow = ViewBindings.findChildViewById(btnFold, foldId);
          if (sectioninfoFoldArrow == null) {
            break missingFoldId;
          }

          foldId = R.id.sectioninfo_fold_border_bottom;
          View sectioninfoFoldBorderBottom = ViewBindings.findChildViewById(btnFold, foldId);
          if (sectioninfoFoldBorderBottom == null) {
            break missingFoldId;
          }

          foldId = R.id.sectioninfo_fold_border_top;
          View sectioninfoFoldBorderTop = ViewBindings.findChildViewById(btnFold, foldId);
          if (sectioninfoFoldBorderTop == null) {
            break missingFoldId;
          }

          break foldFound;
        }
        String missingFoldId = btnFold.getResources().getResourceName(foldId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingFoldId));
      }
      // The fold layout fills both constructor arguments of SectionInfoFoldBinding.
      SectionInfoFoldBinding btnFoldBinding = new SectionInfoFoldBinding(btnFoldLayout,
          btnFoldLayout);

      // Searched from the panel root, not from the fold view, unlike the lookups above.
      id = R.id.route_choose_btn;
      KNTextView routeChooseBtn = ViewBindings.findChildViewById(rootView, id);
      if (routeChooseBtn == null) {
        break missingId;
      }

      id = R.id.route_choose_btn_layout;
      ConstraintLayout routeChooseBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (routeChooseBtnLayout == null) {
        break missingId;
      }

      id = R.id.sectioninfo_border_right;
      View sectioninfoBorderRight = ViewBindings.findChildViewById(rootView, id);
      if (sectioninfoBorderRight == null) {
        break missingId;
      }

      // Taken from the inflated root at this point in the sequence; it becomes the binding's root
      // view.
      ConstraintLayout sectioninfoRoot = (ConstraintLayout) rootView;

      id = R.id.sectioninfo_list;
      RecyclerView sectioninfoList = ViewBindings.findChildViewById(rootView, id);
      if (sectioninfoList == null) {
        break missingId;
      }

      id = R.id.sectioninfo_list_cont;
      ConstraintLayout sectioninfoListCont = ViewBindings.findChildViewById(rootView, id);
      if (sectioninfoListCont == null) {
        break missingId;
      }

      id = R.id.sectioninfo_list_left;
      View sectioninfoListLeft = ViewBindings.findChildViewById(rootView, id);
      if (sectioninfoListLeft == null) {
        break missingId;
      }

      id = R.id.sectioninfo_main_cont;
      ConstraintLayout sectioninfoMainCont = ViewBindings.findChildViewById(rootView, id);
      if (sectioninfoMainCont == null) {
        break missingId;
      }

      return new SectionInfoBinding(sectioninfoRoot, btnFoldBinding, routeChooseBtn,
          routeChooseBtnLayout);
    }
    // Only failures from the panel-level lookups reach here; failures among the fold children
    // throw inside their own block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
