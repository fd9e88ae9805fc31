/*
 * Inflates the simulation close layout into a parent and binds its background, its guide end and
 * cancel texts, its main layer and its message text. The inflate method attaches the root to the
 * parent and looks up the five children in a fixed order. It throws a NullPointerException naming
 * the first absent id, and otherwise returns the binding with the root cast to ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class SimulCloseBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final View viewSimulBg;

  /**
   * Both guide end fields are typed as plain TextView, so any TextView subclass with these ids
   * passes; only viewSimulTxt requires a KNTextView.
   */
  public final TextView viewSimulGuideEnd;

  public final TextView viewSimulGuideEndCancel;

  /**
   * Only a RelativeLayout, or a subclass of it, with this id satisfies the lookup for the main
   * layer.
   */
  public final RelativeLayout viewSimulMainLayer;

  public final KNTextView viewSimulTxt;

  public SimulCloseBinding(ConstraintLayout rootView, View viewSimulBg, TextView viewSimulGuideEnd,
      TextView viewSimulGuideEndCancel, RelativeLayout viewSimulMainLayer, KNTextView viewSimulTxt) {
    this.rootView = rootView;
    this.viewSimulBg = viewSimulBg;
    this.viewSimulGuideEnd = viewSimulGuideEnd;
    this.viewSimulGuideEndCancel = viewSimulGuideEndCancel;
    this.viewSimulMainLayer = viewSimulMainLayer;
    this.viewSimulTxt = viewSimulTxt;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static SimulCloseBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.view_simul_close, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      // id is reassigned before each search so the failure path below can name the view that
      // stopped the sequence, for example view_simul_guide_end_cancel when only that one is
      // absent.
      id = R.id.view_simul_bg;
      View viewSimulBg = ViewBindings.findChildViewById(rootView, id);
      if (viewSimulBg == null) {
        break missingId;
      }

      id = R.id.view_simul_guide_end;
      TextView viewSimulGuideEnd = ViewBindings.findChildViewById(rootView, id);
      if (viewSimulGuideEnd == null) {
        break missingId;
      }

      id = R.id.view_simul_guide_end_cancel;
      TextView viewSimulGuideEndCancel = ViewBindings.findChildViewById(rootView, id);
      if (viewSimulGuideEndCancel == null) {
        break missingId;
      }

      id = R.id.view_simul_main_layer;
      RelativeLayout viewSimulMainLayer = ViewBindings.findChildViewById(rootView, id);
      if (viewSimulMainLayer == null) {
        break missingId;
      }

      id = R.id.view_simul_txt;
      KNTextView viewSimulTxt = ViewBindings.findChildViewById(rootView, id);
      if (viewSimulTxt == null) {
        break missingId;
      }

      return new SimulCloseBinding((ConstraintLayout) rootView, viewSimulBg, viewSimulGuideEnd,
          viewSimulGuideEndCancel, viewSimulMainLayer, viewSimulTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
