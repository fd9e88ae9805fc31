/*
 * Wraps the hi-pass info layout, whose only required child is a KNDriveHipassLaneCodeView. inflate
 * builds the layout into a parent and delegates to bind. bind checks that the child exists, then
 * returns the holder with the root ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNDriveHipassLaneCodeView;

/**
 * view_hipass_info: the hi-pass lanes of the toll gate ahead.
 */
public final class HipassInfoBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNDriveHipassLaneCodeView laneCodeView;

    public HipassInfoBinding(ConstraintLayout root, KNDriveHipassLaneCodeView laneCodeView) {
        this.root = root;
        this.laneCodeView = laneCodeView;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_hipass_info, adds it to parent, which must be non-null, and binds it. */
    public static HipassInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, the inflater takes only layout params from parent. addView then
        // attaches the view exactly once.
        View view = inflater.inflate(R.layout.view_hipass_info, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static HipassInfoBinding bind(View view) {
        // There is a single lookup, so the error path always names hipass_info_lane_code_view. id
        // is set before the only break, so the initial 0 is never read.
        int id = 0;
        missingId: {
            id = R.id.hipass_info_lane_code_view;
            KNDriveHipassLaneCodeView laneCodeView = ViewBindings.findChildViewById(view, id);
            if (laneCodeView == null) {
                break missingId;
            }
            // The cast throws ClassCastException when view is not a ConstraintLayout, even though
            // the lane code view was found.
            return new HipassInfoBinding((ConstraintLayout) view, laneCodeView);
        }
        // Reached only through the break. getResourceName gives the full resource name of the
        // missing id for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
