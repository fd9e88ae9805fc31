/*
 * Inflates the route info panel into a parent and binds two nested destination blocks, a choose
 * button and a top line. Each nested block goes to DestInfoBinding.bind as soon as it is found, so
 * its own required children are checked before the next sibling is searched. Any missing id ends
 * the method with a NullPointerException naming it.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class RouteInfoBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /** Inner dest info */
  public final DestInfoBinding destinfoRoutePrimary;

  /** Inner dest info */
  public final DestInfoBinding destinfoRouteSecondary;

  public final KNTextView routeChooseBtn;

  /**
   * Same object as rootView; inflate casts the root once for each of the two fields.
   */
  public final ConstraintLayout routeInfoRoot;

  public final View topLine;

  public RouteInfoBinding(
      ConstraintLayout rootView,
      DestInfoBinding destinfoRoutePrimary,
      DestInfoBinding destinfoRouteSecondary,
      KNTextView routeChooseBtn,
      ConstraintLayout routeInfoRoot,
      View topLine) {
    this.rootView = rootView;
    this.destinfoRoutePrimary = destinfoRoutePrimary;
    this.destinfoRouteSecondary = destinfoRouteSecondary;
    this.routeChooseBtn = routeChooseBtn;
    this.routeInfoRoot = routeInfoRoot;
    this.topLine = topLine;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static RouteInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.view_route_info, parent, false);
    parent.addView(rootView);

    int id;
    missingId: {
      id = R.id.destinfo_route_primary;
      View destinfoRoutePrimary = ViewBindings.findChildViewById(rootView, id);
      if (destinfoRoutePrimary == null) {
        break missingId;
      }
      // bind can throw its own NullPointerException for a missing inner view, and that happens
      // before destinfo_route_secondary is looked up; for example, a primary block lacking
      // path_name fails here even if the secondary block is absent too.
      DestInfoBinding primaryBinding = DestInfoBinding.bind(destinfoRoutePrimary);

      id = R.id.destinfo_route_secondary;
      View destinfoRouteSecondary = ViewBindings.findChildViewById(rootView, id);
      if (destinfoRouteSecondary == null) {
        break missingId;
      }
      DestInfoBinding secondaryBinding = DestInfoBinding.bind(destinfoRouteSecondary);

      id = R.id.route_choose_btn;
      KNTextView routeChooseBtn = ViewBindings.findChildViewById(rootView, id);
      if (routeChooseBtn == null) {
        break missingId;
      }

      // Assigned between lookups without a null check, because the root itself was just inflated
      // and cannot be missing.
      ConstraintLayout routeInfoRoot = (ConstraintLayout) rootView;

      id = R.id.top_line;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      return new RouteInfoBinding((ConstraintLayout) rootView, primaryBinding, secondaryBinding,
          routeChooseBtn, routeInfoRoot, topLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
