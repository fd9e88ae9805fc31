/*
 * Inflates the highway mode toggle layout into a parent and exposes its root and single button
 * view, throwing a NullPointerException that names the button id when the layout lacks it.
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

public final class HighwayModeBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView highwayModeBtn;

  public HighwayModeBinding(ConstraintLayout rootView, AppCompatImageView highwayModeBtn) {
    this.rootView = rootView;
    this.highwayModeBtn = highwayModeBtn;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static HighwayModeBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Attached through addView rather than the inflate flag, so the inflated root itself is
    // returned here and added before the button lookup; a null parent fails at addView.
    View rootView = inflater.inflate(R.layout.view_highway_mode, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      id = R.id.highway_mode_btn;
      AppCompatImageView highwayModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (highwayModeBtn == null) {
        break missingId;
      }

      return new HighwayModeBinding((ConstraintLayout) rootView, highwayModeBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
