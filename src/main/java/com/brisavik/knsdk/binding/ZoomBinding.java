/*
 * Binds the zoom control layout: zoom-in and zoom-out image views plus the ConstraintLayout
 * wrapping each. inflate creates R.layout.view_zoom, attaches it to the parent and resolves the
 * four IDs in order, each button before its layout and in before out; the first that is missing
 * raises a NullPointerException with that resource's name.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;

public final class ZoomBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView zoomBtnIn;

  public final ConstraintLayout zoomBtnInLayout;

  public final AppCompatImageView zoomBtnOut;

  public final ConstraintLayout zoomBtnOutLayout;

  public ZoomBinding(ConstraintLayout rootView,
      AppCompatImageView zoomBtnIn, ConstraintLayout zoomBtnInLayout,
      AppCompatImageView zoomBtnOut, ConstraintLayout zoomBtnOutLayout) {
    this.rootView = rootView;
    this.zoomBtnIn = zoomBtnIn;
    this.zoomBtnInLayout = zoomBtnInLayout;
    this.zoomBtnOut = zoomBtnOut;
    this.zoomBtnOutLayout = zoomBtnOutLayout;
  }

  // Inflates the layout, always adds it to the parent and binds its child views.
  public static ZoomBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // attachToRoot is false, so the addView below is the only attach and a null parent fails
    // there.
    View rootView = inflater.inflate(R.layout.view_zoom, parent, false);
    parent.addView(rootView);
    int id;
    missingId: {
      // If both zoom_btn_in and zoom_btn_out are absent, the break here means only zoom_btn_in is
      // reported.
      id = R.id.zoom_btn_in;
      AppCompatImageView zoomBtnIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomBtnIn == null) {
        break missingId;
      }

      id = R.id.zoom_btn_in_layout;
      ConstraintLayout zoomBtnInLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomBtnInLayout == null) {
        break missingId;
      }

      id = R.id.zoom_btn_out;
      AppCompatImageView zoomBtnOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomBtnOut == null) {
        break missingId;
      }

      id = R.id.zoom_btn_out_layout;
      ConstraintLayout zoomBtnOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomBtnOutLayout == null) {
        break missingId;
      }

      // The cast requires view_zoom's top element to be a ConstraintLayout.
      return new ZoomBinding((ConstraintLayout) rootView, zoomBtnIn, zoomBtnInLayout, zoomBtnOut,
          zoomBtnOutLayout);
    }
    // Reached only through a break, so id names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
