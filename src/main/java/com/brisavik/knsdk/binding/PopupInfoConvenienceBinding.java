/*
 * Gives typed access to the convenience-place popup, which has five KNTextViews: the title, the
 * address, the distance, the action button and the close button. inflate adds the layout to a
 * parent and then calls bind. bind looks the five ids up one by one and builds the holder only
 * when all of them are found. Any missing one ends in a single NullPointerException that names it.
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

/**
 * view_popup_info_convenience: a nearby place, its address and distance, and the goal or via button.
 */
public final class PopupInfoConvenienceBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNTextView popupInfoConvenienceAction;
    public final KNTextView popupInfoConvenienceAddr;
    public final KNTextView popupInfoConvenienceClose;
    public final KNTextView popupInfoConvenienceDist;
    public final KNTextView popupInfoConvenienceTitle;

    /**
     * All five view parameters are KNTextView. Any swap compiles silently, so arguments must
     * follow the field order: action, addr, close, dist, title.
     */
    public PopupInfoConvenienceBinding(ConstraintLayout root, KNTextView popupInfoConvenienceAction, KNTextView popupInfoConvenienceAddr, KNTextView popupInfoConvenienceClose, KNTextView popupInfoConvenienceDist, KNTextView popupInfoConvenienceTitle) {
        this.root = root;
        this.popupInfoConvenienceAction = popupInfoConvenienceAction;
        this.popupInfoConvenienceAddr = popupInfoConvenienceAddr;
        this.popupInfoConvenienceClose = popupInfoConvenienceClose;
        this.popupInfoConvenienceDist = popupInfoConvenienceDist;
        this.popupInfoConvenienceTitle = popupInfoConvenienceTitle;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_popup_info_convenience, adds it to parent, which must be non-null, and binds it. */
    public static PopupInfoConvenienceBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot false makes the inflater use parent only for layout params. The addView
        // below is what actually attaches the view.
        View view = inflater.inflate(R.layout.view_popup_info_convenience, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static PopupInfoConvenienceBinding bind(View view) {
        // Each step sets id before its lookup, so a failed lookup leaves id naming that view. The
        // labeled block turns any missing view into one shared throw after the block, instead of
        // five separate throws.
        int id = 0;
        missingId: {
            // The lookup order decides which id is reported. If addr and title are both missing,
            // the block breaks at popup_info_convenience_addr and the message names only that id.
            // After addr is fixed, the next failure would name title.
            id = R.id.popup_info_convenience_action;
            KNTextView popupInfoConvenienceAction = ViewBindings.findChildViewById(view, id);
            if (popupInfoConvenienceAction == null) {
                break missingId;
            }
            id = R.id.popup_info_convenience_addr;
            KNTextView popupInfoConvenienceAddr = ViewBindings.findChildViewById(view, id);
            if (popupInfoConvenienceAddr == null) {
                break missingId;
            }
            id = R.id.popup_info_convenience_close;
            KNTextView popupInfoConvenienceClose = ViewBindings.findChildViewById(view, id);
            if (popupInfoConvenienceClose == null) {
                break missingId;
            }
            id = R.id.popup_info_convenience_dist;
            KNTextView popupInfoConvenienceDist = ViewBindings.findChildViewById(view, id);
            if (popupInfoConvenienceDist == null) {
                break missingId;
            }
            id = R.id.popup_info_convenience_title;
            KNTextView popupInfoConvenienceTitle = ViewBindings.findChildViewById(view, id);
            if (popupInfoConvenienceTitle == null) {
                break missingId;
            }
            // Reached only when all five lookups returned non-null. The cast still throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new PopupInfoConvenienceBinding((ConstraintLayout) view, popupInfoConvenienceAction, popupInfoConvenienceAddr, popupInfoConvenienceClose, popupInfoConvenienceDist, popupInfoConvenienceTitle);
        }
        // Runs only after a break, with id holding the failed lookup. getResourceName gives its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
