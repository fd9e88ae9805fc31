/*
 * Inflates the traffic-light layout into a parent and binds four signal images (left, red,
 * straight and yellow) plus a time text. Each signal also has a background image that must be
 * present, but the backgrounds are only checked, not stored. The nine lookups are nested, so
 * inflation stops at the first missing view and the exception names it.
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
import com.brisavik.knsdk.ui.view.KNTextView;

public final class TrafficLightBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView trafficLightLeft;
    public final AppCompatImageView trafficLightRed;
    public final AppCompatImageView trafficLightStraight;
    public final KNTextView trafficLightTime;
    public final AppCompatImageView trafficLightYellow;

    /**
     * The four image parameters are assigned by position to left, red, straight and yellow, with
     * the time text passed between straight and yellow. Reordering arguments of the same type
     * still compiles but binds the wrong views.
     */
    public TrafficLightBinding(ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView,
            AppCompatImageView appCompatImageView2, AppCompatImageView appCompatImageView3, KNTextView kNTextView,
            AppCompatImageView appCompatImageView4) {
        this.root = constraintLayout;
        this.trafficLightLeft = appCompatImageView;
        this.trafficLightRed = appCompatImageView2;
        this.trafficLightStraight = appCompatImageView3;
        this.trafficLightTime = kNTextView;
        this.trafficLightYellow = appCompatImageView4;
    }

    /**
     * Lookups alternate between signal and background in this order: left, left_bg, red, red_bg,
     * straight, straight_bg, time, yellow, yellow_bg. A missing yellow_bg is therefore detected
     * only after all eight earlier views have resolved.
     */
    public static TrafficLightBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_traffic_light, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.traffic_light_left;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            id = R.id.traffic_light_left_bg;
            // The background's result is discarded after the null check, but the cast still runs.
            // A view of another type under that id throws ClassCastException rather than the
            // missing-view exception.
            if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, id)) != null) {
                id = R.id.traffic_light_red;
                AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(inflate,
                        id);
                if (appCompatImageView2 != null) {
                    id = R.id.traffic_light_red_bg;
                    if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, id)) != null) {
                        id = R.id.traffic_light_straight;
                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(
                                inflate, id);
                        if (appCompatImageView3 != null) {
                            id = R.id.traffic_light_straight_bg;
                            if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, id)) != null) {
                                id = R.id.traffic_light_time;
                                KNTextView kNTextView = (KNTextView) ViewBindings.findChildViewById(inflate, id);
                                if (kNTextView != null) {
                                    id = R.id.traffic_light_yellow;
                                    AppCompatImageView appCompatImageView4 = (AppCompatImageView) ViewBindings.findChildViewById(
                                            inflate, id);
                                    if (appCompatImageView4 != null) {
                                        id = R.id.traffic_light_yellow_bg;
                                        if (((AppCompatImageView) ViewBindings.findChildViewById(inflate, id)) != null) {
                                            return new TrafficLightBinding((ConstraintLayout) inflate, appCompatImageView,
                                                    appCompatImageView2, appCompatImageView3, kNTextView,
                                                    appCompatImageView4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null, and id holds that lookup's id. For example, if
        // only the red background is missing, the message names traffic_light_red_bg.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
