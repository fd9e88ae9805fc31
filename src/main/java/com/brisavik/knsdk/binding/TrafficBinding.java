/*
 * Inflates the traffic layout into a parent and binds a traffic button, its wrapping layout and a
 * mode image. The lookups run in that order and are nested, so the first id not found is the one
 * named in the thrown exception. getRoot returns the outer ConstraintLayout.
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

public final class TrafficBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView trafficButton;
    public final ConstraintLayout trafficButtonLayout;
    public final AppCompatImageView trafficModeImage;

    public TrafficBinding(ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView,
            ConstraintLayout constraintLayout2, AppCompatImageView appCompatImageView2) {
        this.root = constraintLayout;
        this.trafficButton = appCompatImageView;
        this.trafficButtonLayout = constraintLayout2;
        this.trafficModeImage = appCompatImageView2;
    }

    /**
     * id is reassigned before each lookup and read by the throw at the end. For example, if
     * traffic_btn and traffic_btn_Layout resolve but traffic_mode_img doesn't, id holds
     * traffic_mode_img when the method throws.
     */
    public static TrafficBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_traffic, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.traffic_btn;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            // The capital L has to match the resource name exactly, because the generated id field
            // takes its name from that resource.
            id = R.id.traffic_btn_Layout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(inflate, id);
            if (constraintLayout != null) {
                id = R.id.traffic_mode_img;
                AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(inflate,
                        id);
                if (appCompatImageView2 != null) {
                    return new TrafficBinding((ConstraintLayout) inflate, appCompatImageView, constraintLayout,
                            appCompatImageView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
