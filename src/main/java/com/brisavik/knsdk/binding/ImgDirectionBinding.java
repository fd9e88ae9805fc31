/*
 * Inflates the direction-image layout into a parent and binds a close control and an image view.
 * Each is checked by id in a fixed order before the binding is built.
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

public final class ImgDirectionBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final View closeButton;
    public final AppCompatImageView image;

    public ImgDirectionBinding(ConstraintLayout constraintLayout, View view, AppCompatImageView appCompatImageView) {
        this.root = constraintLayout;
        this.closeButton = view;
        this.image = appCompatImageView;
    }

    /**
     * The close button is looked up before the image. id is reassigned before each lookup, so when
     * one returns null the thrown message names the view that was missing.
     */
    public static ImgDirectionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_img_direction, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.img_direction_btn_close;
        // The close control is kept as a plain View with no cast, so a view of any type under that
        // id passes. Only the image must be an AppCompatImageView.
        View findChildViewById = ViewBindings.findChildViewById(inflate, id);
        if (findChildViewById != null) {
            id = R.id.img_direction_image;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
            if (appCompatImageView != null) {
                return new ImgDirectionBinding((ConstraintLayout) inflate, findChildViewById, appCompatImageView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
