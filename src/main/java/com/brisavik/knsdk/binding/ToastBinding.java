/*
 * Binds the custom toast layout to typed fields for its panel and its text. inflate creates the
 * view, adds it to parent only when asked, and then always calls bind. bind looks up the panel and
 * then the text by id and throws a NullPointerException naming the first one that is missing.
 * getRoot returns the top view that was passed to bind.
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
 * view_custom_toast: the toast panel and its text.
 */
public final class ToastBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ConstraintLayout toastLayout;
    public final KNTextView toastText;

    public ToastBinding(ConstraintLayout root, ConstraintLayout toastLayout, KNTextView toastText) {
        this.root = root;
        this.toastLayout = toastLayout;
        this.toastText = toastText;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_custom_toast into parent, attached when attachToParent is true, and binds it. */
    public static ToastBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.view_custom_toast, parent, false);
        // When attachToParent is false the view comes back unattached and parent is used only for
        // layout params, so addView is skipped.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static ToastBinding bind(View view) {
        int id = 0;
        // Any missing view breaks out of this block to the throw below; only when both views are
        // found is an instance built.
        missingId: {
            id = R.id.toast_layout;
            ConstraintLayout toastLayout = ViewBindings.findChildViewById(view, id);
            if (toastLayout == null) {
                break missingId;
            }
            id = R.id.toast_text;
            KNTextView toastText = ViewBindings.findChildViewById(view, id);
            if (toastText == null) {
                break missingId;
            }
            // The root is cast without a check, so the layout's top view must be a
            // ConstraintLayout; any other type fails with ClassCastException here.
            return new ToastBinding((ConstraintLayout) view, toastLayout, toastText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
