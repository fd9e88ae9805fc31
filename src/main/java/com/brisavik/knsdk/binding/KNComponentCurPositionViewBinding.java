/*
 * Wraps the current-position layout, whose only required child is an AppCompatImageView button.
 * inflate builds the layout, attaches it to a parent and calls bind. bind finds that button by id
 * and returns it together with the root.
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

/**
 * view_cur_position: the button that brings the map back to the current position.
 */
public final class KNComponentCurPositionViewBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView curPositionBtn;

    public KNComponentCurPositionViewBinding(ConstraintLayout root, AppCompatImageView curPositionBtn) {
        this.root = root;
        this.curPositionBtn = curPositionBtn;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_cur_position, adds it to parent, which must be non-null, and binds it. */
    public static KNComponentCurPositionViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with parent and attachToRoot false gives the view parent's layout params
        // without attaching it, so addView below attaches it exactly once.
        View view = inflater.inflate(R.layout.view_cur_position, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static KNComponentCurPositionViewBinding bind(View view) {
        // id is set to cur_position_btn before the only break, so the throw always names that id
        // and never reads the initial 0.
        int id = 0;
        missingId: {
            id = R.id.cur_position_btn;
            AppCompatImageView curPositionBtn = ViewBindings.findChildViewById(view, id);
            if (curPositionBtn == null) {
                break missingId;
            }
            // The cast to ConstraintLayout throws ClassCastException for any other root type,
            // after the button lookup has already succeeded.
            return new KNComponentCurPositionViewBinding((ConstraintLayout) view, curPositionBtn);
        }
        // Runs only after the break. getResourceName turns the int id into its full resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
