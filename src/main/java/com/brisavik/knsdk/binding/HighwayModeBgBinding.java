/*
 * Inflates the highway mode background layout into a parent and binds its close control and image
 * view. The inflate method adds the root to the parent first, then resolves both children in
 * order, so a missing close control is reported before the image is ever searched.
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

public final class HighwayModeBgBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Typed only as View, so any widget class carrying this id satisfies the lookup.
   */
  public final View highwayModeBgCloseBtn;

  public final AppCompatImageView highwayModeBgImg;

  public HighwayModeBgBinding(ConstraintLayout rootView, View highwayModeBgCloseBtn,
      AppCompatImageView highwayModeBgImg) {
    this.rootView = rootView;
    this.highwayModeBgCloseBtn = highwayModeBgCloseBtn;
    this.highwayModeBgImg = highwayModeBgImg;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static HighwayModeBgBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.view_highway_mode_bg, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      id = R.id.highway_mode_bg_close_btn;
      View highwayModeBgCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (highwayModeBgCloseBtn == null) {
        break missingId;
      }

      id = R.id.highway_mode_bg_img;
      AppCompatImageView highwayModeBgImg = ViewBindings.findChildViewById(rootView, id);
      if (highwayModeBgImg == null) {
        break missingId;
      }

      // The root cast succeeds only when the layout root is a ConstraintLayout; any other root
      // type raises ClassCastException here.
      return new HighwayModeBgBinding((ConstraintLayout) rootView, highwayModeBgCloseBtn,
          highwayModeBgImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
