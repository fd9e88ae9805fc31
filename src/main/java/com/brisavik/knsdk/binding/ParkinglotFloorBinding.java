/*
 * Binds the parking-lot floor layout: inflate creates R.layout.view_parkinglot_floor, attaches it
 * to the parent, then looks up the floor list, its RelativeLayout container and the location
 * button by ID in that order. The first missing view aborts with a NullPointerException naming its
 * resource; otherwise the three references and the ConstraintLayout root are kept in final fields.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;

public final class ParkinglotFloorBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final RecyclerView parkinglotFloorList;

  public final RelativeLayout parkinglotFloorListLayout;

  public final AppCompatImageView parkinglotLocationBtn;

  public ParkinglotFloorBinding(ConstraintLayout rootView,
      RecyclerView parkinglotFloorList,
      RelativeLayout parkinglotFloorListLayout,
      AppCompatImageView parkinglotLocationBtn) {
    this.rootView = rootView;
    this.parkinglotFloorList = parkinglotFloorList;
    this.parkinglotFloorListLayout = parkinglotFloorListLayout;
    this.parkinglotLocationBtn = parkinglotLocationBtn;
  }

  // Inflates the layout, always adds it to the parent and binds its child views.
  public static ParkinglotFloorBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // attachToRoot is false, so the addView below is the only attach; a null parent fails at that
    // call.
    View rootView = inflater.inflate(R.layout.view_parkinglot_floor, parent, false);
    parent.addView(rootView);
    int id;
    // A break leaves id holding the unresolved ID, which the statements after the block turn into
    // a readable resource name.
    missingId: {
      id = R.id.component_parkinglot_floor_list;
      RecyclerView parkinglotFloorList = ViewBindings.findChildViewById(rootView, id);
      if (parkinglotFloorList == null) {
        break missingId;
      }

      id = R.id.component_parkinglot_floor_list_layout;
      RelativeLayout parkinglotFloorListLayout = ViewBindings.findChildViewById(rootView, id);
      if (parkinglotFloorListLayout == null) {
        break missingId;
      }

      id = R.id.component_parkinglot_location_btn;
      AppCompatImageView parkinglotLocationBtn = ViewBindings.findChildViewById(rootView, id);
      if (parkinglotLocationBtn == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout, or a
      // ClassCastException follows.
      return new ParkinglotFloorBinding((ConstraintLayout) rootView, parkinglotFloorList,
          parkinglotFloorListLayout, parkinglotLocationBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
