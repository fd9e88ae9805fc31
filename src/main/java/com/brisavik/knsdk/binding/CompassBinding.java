/*
 * Inflates the compass layout into a parent and holds its root, the compass image and the layout
 * around that image. It attaches the layout to the parent, looks up the children, then constructs
 * the binding, the same sequence as the other bindings.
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

public final class CompassBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView compassIc;

  @NonNull
  public final ConstraintLayout compassIcLayout;

  public CompassBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView compassIc,
      @NonNull ConstraintLayout compassIcLayout) {
    this.rootView = rootView;
    this.compassIc = compassIc;
    this.compassIcLayout = compassIcLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CompassBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The root is inflated detached, then added to the parent by hand before the two lookups.
    View rootView = inflater.inflate(R.layout.view_compass, parent, false);
    parent.addView(rootView);
    // Look up each required child; break out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.compass_ic;
      // compass_ic is checked before compass_ic_layout, so if both are missing the message names
      // compass_ic.
      AppCompatImageView compassIc = ViewBindings.findChildViewById(rootView, id);
      if (compassIc == null) {
        break missingId;
      }

      id = R.id.compass_ic_layout;
      ConstraintLayout compassIcLayout = ViewBindings.findChildViewById(rootView, id);
      if (compassIcLayout == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a ConstraintLayout.
      return new CompassBinding((ConstraintLayout) rootView, compassIc, compassIcLayout);
    }
    // Reached only through a break, with id holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
