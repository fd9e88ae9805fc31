/*
 * Gives typed access to the drive-lane layout. inflate builds the views from the layout resource,
 * adds them to a parent and then calls bind. bind finds the three required children by id and
 * wraps them together with the root. bind also works on a view inflated elsewhere, as long as that
 * view is a ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNDriveLaneCodeView;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * view_drive_lane: the lanes ahead, their distance and the view after them.
 */
public final class DriveLaneBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNTextView distanceText;
    public final KNDriveLaneCodeView laneView;
    public final View trailingView;

    public DriveLaneBinding(ConstraintLayout root, KNTextView distanceText, KNDriveLaneCodeView laneView, View trailingView) {
        this.root = root;
        this.distanceText = distanceText;
        this.laneView = laneView;
        this.trailingView = trailingView;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_drive_lane, adds it to parent, which must be non-null, and binds it. */
    public static DriveLaneBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with attachToRoot false lets the inflater take layout params from parent
        // without attaching the view, so the addView below is the one place the view joins parent.
        View view = inflater.inflate(R.layout.view_drive_lane, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static DriveLaneBinding bind(View view) {
        // id always holds the id of the lookup in progress. Every break comes right after an
        // assignment, so the throw never reads the initial 0.
        int id = 0;
        missingId: {
            // The order of the lookups decides which id the error names. If both the distance text
            // and the trailing view are missing, the block breaks at drive_lane_distance_text and
            // reports only that id.
            id = R.id.drive_lane_distance_text;
            KNTextView distanceText = ViewBindings.findChildViewById(view, id);
            if (distanceText == null) {
                break missingId;
            }
            id = R.id.drive_lane_view;
            KNDriveLaneCodeView laneView = ViewBindings.findChildViewById(view, id);
            if (laneView == null) {
                break missingId;
            }
            id = R.id.drive_lane_trailing_view;
            View trailingView = ViewBindings.findChildViewById(view, id);
            if (trailingView == null) {
                break missingId;
            }
            // The cast throws ClassCastException when view is not a ConstraintLayout, even if all
            // three children were found.
            return new DriveLaneBinding((ConstraintLayout) view, distanceText, laneView, trailingView);
        }
        // Reached only through a break. getResourceName turns the int id into its full resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
