/*
 * Gives typed access to the via-point popup: its name and address texts and its close and delete
 * buttons. inflate creates the view, adds it to parent only when attachToParent is true, and hands
 * it to bind. bind looks up the four children by id in a fixed order and throws on the first that
 * is absent, so an instance always has every field set. getRoot returns the view bind received.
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
 * view_popup_info_via: a via point, its address and the close and delete buttons.
 */
public final class ViaPopupInfoBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNTextView popupInfoViaAddress;
    public final KNTextView popupInfoViaClose;
    public final KNTextView popupInfoViaDelete;
    public final KNTextView popupInfoViaName;

    public ViaPopupInfoBinding(ConstraintLayout root, KNTextView popupInfoViaAddress, KNTextView popupInfoViaClose, KNTextView popupInfoViaDelete, KNTextView popupInfoViaName) {
        this.root = root;
        this.popupInfoViaAddress = popupInfoViaAddress;
        this.popupInfoViaClose = popupInfoViaClose;
        this.popupInfoViaDelete = popupInfoViaDelete;
        this.popupInfoViaName = popupInfoViaName;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_popup_info_via into parent, attached when attachToParent is true, and binds it. */
    public static ViaPopupInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the popup root rather than parent;
        // attaching, if wanted, is done by hand just below.
        View view = inflater.inflate(R.layout.view_popup_info_via, parent, false);
        // When attachToParent is false, parent is never modified and only shapes the layout params
        // of the new view.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static ViaPopupInfoBinding bind(View view) {
        // id always holds the id of the current lookup, so the throw can name the view that
        // failed; the starting 0 is overwritten before any break can happen.
        int id = 0;
        // Each failed lookup breaks out of this block; falling past its end is the only way to
        // reach the throw.
        missingId: {
            // Checked in the order address, close, delete, name, so if both delete and name are
            // absent the error names delete.
            id = R.id.popup_info_via_address;
            KNTextView popupInfoViaAddress = ViewBindings.findChildViewById(view, id);
            if (popupInfoViaAddress == null) {
                break missingId;
            }
            id = R.id.popup_info_via_close;
            KNTextView popupInfoViaClose = ViewBindings.findChildViewById(view, id);
            if (popupInfoViaClose == null) {
                break missingId;
            }
            id = R.id.popup_info_via_delete;
            KNTextView popupInfoViaDelete = ViewBindings.findChildViewById(view, id);
            if (popupInfoViaDelete == null) {
                break missingId;
            }
            id = R.id.popup_info_via_name;
            KNTextView popupInfoViaName = ViewBindings.findChildViewById(view, id);
            if (popupInfoViaName == null) {
                break missingId;
            }
            // The top view is cast without a check and must be a ConstraintLayout; another type
            // fails here with ClassCastException rather than the missing-view message.
            return new ViaPopupInfoBinding((ConstraintLayout) view, popupInfoViaAddress, popupInfoViaClose, popupInfoViaDelete, popupInfoViaName);
        }
        // getResourceName turns the id of the failed lookup into its full resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
