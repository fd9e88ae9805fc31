/*
 * Inflates the nearby-pin list layout into the given parent and binds its RecyclerView. It fails
 * fast, naming the missing view's resource, when the list isn't found. getRoot returns the outer
 * ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;

public final class AroundPinListBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final RecyclerView pinList;

    public AroundPinListBinding(ConstraintLayout constraintLayout, RecyclerView recyclerView) {
        this.root = constraintLayout;
        this.pinList = recyclerView;
    }

    /**
     * viewGroup must be non-null because addView is called on it directly. A null parent throws
     * NullPointerException before any child lookup runs.
     */
    public static AroundPinListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_map_around_pin_list, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.map_around_pin_list;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, id);
        if (recyclerView != null) {
            return new AroundPinListBinding((ConstraintLayout) inflate, recyclerView);
        }
        // getResourceName gives the package-qualified name of the id, so the message names the
        // view that was expected.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
