/*
 * Inflates the accident layout, attaches it to the given parent, and checks that its one required
 * image view exists before wrapping both views in a binding. The static inflate method builds an
 * instance only after that check passes. getRoot hands the outer layout back to callers that work
 * through the ViewBinding interface.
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

public final class AccidentBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView accidentButton;

    public AccidentBinding(ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView) {
        this.root = constraintLayout;
        this.accidentButton = appCompatImageView;
    }

    public static AccidentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false lets the inflater use the parent's layout
        // params, and the addView call that follows attaches the view exactly once.
        View inflate = layoutInflater.inflate(R.layout.view_accident, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.accident_btn;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            // The cast assumes the layout's root is a ConstraintLayout; any other root type raises
            // ClassCastException here.
            return new AccidentBinding((ConstraintLayout) inflate, appCompatImageView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
