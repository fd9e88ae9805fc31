/*
 * Inflates the emergency layout, attaches it to the given parent, and exposes its root and its
 * emergency button as a binding. Creating it fails with a NullPointerException naming the button's
 * id when the layout lacks that view.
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

public final class EmergencyBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView emergencyBtn;

  public EmergencyBinding(ConstraintLayout rootView, AppCompatImageView emergencyBtn) {
    this.rootView = rootView;
    this.emergencyBtn = emergencyBtn;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static EmergencyBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Inflated without attaching so the parent's layout params apply, then added explicitly;
    // parent must be non-null because addView is called on it, and the view stays attached even if
    // the lookup below throws.
    View rootView = inflater.inflate(R.layout.view_emergency, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      id = R.id.emergency_btn;
      AppCompatImageView emergencyBtn = ViewBindings.findChildViewById(rootView, id);
      if (emergencyBtn == null) {
        break missingId;
      }

      return new EmergencyBinding((ConstraintLayout) rootView, emergencyBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
