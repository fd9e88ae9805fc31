/*
 * Holds typed references to the root and seven child views of the view_simul_menu_view layout, so
 * callers reach them without repeated ID lookups. The static inflate method creates the layout,
 * attaches it to the given parent, then finds each child by ID. If every child is found it returns
 * a binding; otherwise it throws. getRoot returns the root to meet the ViewBinding contract.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNSimulDriveSeekbar;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class SimulMenuBinding implements ViewBinding {
  /**
   * The constructor stores every reference exactly as passed and checks none of them. Only inflate
   * checks for null, so code that calls the constructor directly must supply every view itself.
   */
  public final ConstraintLayout rootView;

  public final RelativeLayout buttonLayer;

  public final ImageView buttonToggle;

  public final LinearLayout mainLayer;

  public final KNTextView nextButton;

  public final KNTextView prevButton;

  public final KNSimulDriveSeekbar seekView;

  public final KNTextView speedView;

  public SimulMenuBinding(ConstraintLayout rootView,
      RelativeLayout buttonLayer, ImageView buttonToggle,
      LinearLayout mainLayer, KNTextView nextButton,
      KNTextView prevButton, KNSimulDriveSeekbar seekView,
      KNTextView speedView) {
    this.rootView = rootView;
    this.buttonLayer = buttonLayer;
    this.buttonToggle = buttonToggle;
    this.mainLayer = mainLayer;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.seekView = seekView;
    this.speedView = speedView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * attachToRoot is false so that inflate returns the layout's own root rather than parent; the
   * root is then added by hand. Because addView is called on it, parent must not be null. The root
   * is attached before the child lookups, so it stays in parent even if this method then throws.
   */
  public static SimulMenuBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View root = inflater.inflate(R.layout.view_simul_menu_view, parent, false);
    parent.addView(root);
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path after it. Reaching
    // the return means all seven lookups succeeded.
    missingId: {
      id = R.id.simul_menu_button_layer;
      RelativeLayout buttonLayer = ViewBindings.findChildViewById(root, id);
      if (buttonLayer == null) {
        break missingId;
      }

      id = R.id.simul_menu_button_toggle;
      ImageView buttonToggle = ViewBindings.findChildViewById(root, id);
      if (buttonToggle == null) {
        break missingId;
      }

      id = R.id.simul_menu_main_layer;
      LinearLayout mainLayer = ViewBindings.findChildViewById(root, id);
      if (mainLayer == null) {
        break missingId;
      }

      id = R.id.simul_menu_next;
      KNTextView nextButton = ViewBindings.findChildViewById(root, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.simul_menu_prev;
      KNTextView prevButton = ViewBindings.findChildViewById(root, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.simul_menu_seek_view;
      KNSimulDriveSeekbar seekView = ViewBindings.findChildViewById(root, id);
      if (seekView == null) {
        break missingId;
      }

      id = R.id.simul_menu_speed;
      KNTextView speedView = ViewBindings.findChildViewById(root, id);
      if (speedView == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new SimulMenuBinding((ConstraintLayout) root, buttonLayer, buttonToggle,
          mainLayer, nextButton, prevButton, seekView, speedView);
    }
    // id still holds the ID of the lookup that failed, because each break comes right after its
    // own assignment. For example, if simul_menu_next is absent, the exception message names that
    // resource.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
