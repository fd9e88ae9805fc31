/*
 * Inflates the yugo layout into a parent and binds its one button image. It throws with the
 * button's resource name when that button isn't found. getRoot returns the outer ConstraintLayout.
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

public final class YugoBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView yugoButton;

    public YugoBinding(ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView) {
        this.root = constraintLayout;
        this.yugoButton = appCompatImageView;
    }

    public static YugoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_yugo, viewGroup, false);
        // The view is added to viewGroup before the lookup, so if the lookup fails the parent
        // already holds it when the exception propagates. viewGroup can't be null, because addView
        // is called on it.
        viewGroup.addView(inflate);
        int id = R.id.yugo_btn;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            return new YugoBinding((ConstraintLayout) inflate, appCompatImageView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
