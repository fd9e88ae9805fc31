/*
 * Wraps an already inflated destination info layout and holds typed references to its views. The
 * static bind method looks up each required child by id under the given root. It throws a
 * NullPointerException naming the first id it cannot find, and otherwise builds the binding
 * through the constructor, while getRoot hands back the root layout. bind neither inflates nor
 * attaches anything, so the caller decides where the root view lives.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class DestInfoBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final KNTextView destinfoCost;

  public final KNTextView destinfoDistance;

  public final ImageView destinfoRoute;

  public final ConstraintLayout destinfoRouteLayout;

  public final KNTextView destinfoTime;

  public final KNTextView pathName;

  /**
   * Holds the same ConstraintLayout as rootView, because bind passes the cast root for both
   * arguments.
   */
  public final ConstraintLayout pathNameRl;

  public DestInfoBinding(ConstraintLayout rootView, KNTextView destinfoCost,
      KNTextView destinfoDistance, ImageView destinfoRoute, ConstraintLayout destinfoRouteLayout,
      KNTextView destinfoTime, KNTextView pathName, ConstraintLayout pathNameRl) {
    this.rootView = rootView;
    this.destinfoCost = destinfoCost;
    this.destinfoDistance = destinfoDistance;
    this.destinfoRoute = destinfoRoute;
    this.destinfoRouteLayout = destinfoRouteLayout;
    this.destinfoTime = destinfoTime;
    this.pathName = pathName;
    this.pathNameRl = pathNameRl;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }

  /**
   * The root must be a ConstraintLayout; otherwise the cast near the end throws
   * ClassCastException, and only after every lookup has passed.
   */
  public static DestInfoBinding bind(View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so breaking out of this block leaves id
    // pointing at the view that was missing; for example, if destinfo_cost is absent, id still
    // equals R.id.destinfo_cost and the exception message names that entry.
    missingId: {
      id = R.id.destinfo_border;
      View destinfoBorder = ViewBindings.findChildViewById(rootView, id);
      if (destinfoBorder == null) {
        break missingId;
      }

      id = R.id.destinfo_cost;
      KNTextView destinfoCost = ViewBindings.findChildViewById(rootView, id);
      if (destinfoCost == null) {
        break missingId;
      }

      id = R.id.destinfo_distance;
      KNTextView destinfoDistance = ViewBindings.findChildViewById(rootView, id);
      if (destinfoDistance == null) {
        break missingId;
      }

      id = R.id.destinfo_route;
      ImageView destinfoRoute = ViewBindings.findChildViewById(rootView, id);
      if (destinfoRoute == null) {
        break missingId;
      }

      id = R.id.destinfo_route_layout;
      ConstraintLayout destinfoRouteLayout = ViewBindings.findChildViewById(rootView, id);
      if (destinfoRouteLayout == null) {
        break missingId;
      }

      id = R.id.destinfo_separator;
      View destinfoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (destinfoSeparator == null) {
        break missingId;
      }

      id = R.id.destinfo_time;
      KNTextView destinfoTime = ViewBindings.findChildViewById(rootView, id);
      if (destinfoTime == null) {
        break missingId;
      }

      id = R.id.path_name;
      KNTextView pathName = ViewBindings.findChildViewById(rootView, id);
      if (pathName == null) {
        break missingId;
      }

      ConstraintLayout pathNameRl = (ConstraintLayout) rootView;

      return new DestInfoBinding(pathNameRl, destinfoCost, destinfoDistance,
          destinfoRoute, destinfoRouteLayout, destinfoTime, pathName, pathNameRl);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
