/*
 * Binds the popup info layout, whose single tracked child is the ConstraintLayout under
 * R.id.popup_info_constraint_layout. inflate creates the layout, attaches it to the parent and
 * throws a NullPointerException naming that ID when the child is absent.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;

public final class PopupInfoBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout popupInfoConstraintLayout;

  public PopupInfoBinding(ConstraintLayout rootView,
      ConstraintLayout popupInfoConstraintLayout) {
    this.rootView = rootView;
    this.popupInfoConstraintLayout = popupInfoConstraintLayout;
  }

  // Inflates the layout, always adds it to the parent and binds its child views.
  public static PopupInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.view_popup_info, parent, false);
    parent.addView(rootView);
    // With a single lookup no labeled block is needed; the error is raised in place.
    int id = R.id.popup_info_constraint_layout;
    ConstraintLayout popupInfoConstraintLayout = ViewBindings.findChildViewById(rootView, id);
    if (popupInfoConstraintLayout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires view_popup_info's top element to be a ConstraintLayout, separate from the
    // child found above.
    return new PopupInfoBinding((ConstraintLayout) rootView, popupInfoConstraintLayout);
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
