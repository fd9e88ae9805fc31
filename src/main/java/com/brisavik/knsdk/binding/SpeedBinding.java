/*
 * Inflates the speed layout into a parent and binds the single KNTextView used as the speed meter,
 * throwing if it is absent. getRoot returns the outer ConstraintLayout.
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

public final class SpeedBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNTextView speedMeter;

    public SpeedBinding(ConstraintLayout constraintLayout, KNTextView kNTextView) {
        this.root = constraintLayout;
        this.speedMeter = kNTextView;
    }

    /**
     * The returned binding's root is already a child of viewGroup, so callers must not add it
     * again. addView throws IllegalStateException for a view that already has a parent.
     */
    public static SpeedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_speed, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.speed_meter;
        KNTextView kNTextView = (KNTextView) ViewBindings.findChildViewById(inflate, id);
        if (kNTextView != null) {
            return new SpeedBinding((ConstraintLayout) inflate, kNTextView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
