/*
 * Binds the views of the view_bottom layout to typed fields, either by inflating the layout or by
 * searching a tree that is already inflated. inflate hands its result to bind. bind looks up each
 * view by id in a fixed order and builds the binding only when all 33 are present; otherwise it
 * throws, naming the first one that is absent. The fields are final and set once by the
 * constructor, so a binding always holds the views it was built from and is not refreshed if those
 * views are later replaced.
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

/**
 * view_bottom: the remaining time, distance and goal while driving, the address in safe driving, and the bar buttons.
 */
public final class BottomViewBinding implements ViewBinding {
    /**
     * root is the layout's top view itself, cast by bind, rather than a child found by id.
     */
    public final ConstraintLayout root;
    /**
     * addressText and safetyLayout belong to the safe-driving part; both of their ids carry the
     * safety prefix.
     */
    public final KNTextView addressText;
    /**
     * arrivalAmPmText, arrivalText, durationText and durationUnitText all map to ids under
     * bottom_drive_remain_time.
     */
    public final KNTextView arrivalAmPmText;
    /**
     * Typed as plain View, so any widget at this id binds; the same holds for etaView,
     * guideEndButton, summaryView and the dividers and separators.
     */
    public final View arrivalButton;
    public final KNTextView arrivalText;
    public final AppCompatImageView closeIcon;
    /**
     * distText and distUnitText map to the drive remain-distance ids, while routeDistText and
     * routeDistUnitText map to the indoor ones.
     */
    public final KNTextView distText;
    public final KNTextView distUnitText;
    public final View dividerLeft;
    public final View dividerRight;
    public final ConstraintLayout driveLayout;
    public final KNTextView durationText;
    public final KNTextView durationUnitText;
    public final View etaView;
    public final KNTextView goalText;
    public final View guideEndButton;
    /**
     * indoorLayout is the indoor remain-distance layout, which has a different id from the drive
     * one held by remainDistLayout.
     */
    public final ConstraintLayout indoorLayout;
    public final AppCompatImageView menuButton;
    public final AppCompatImageView positionIcon;
    public final AppCompatImageView refreshButton;
    public final ConstraintLayout remainDistLayout;
    public final ConstraintLayout remainTimeLayout;
    public final KNTextView routeDistText;
    public final KNTextView routeDistUnitText;
    public final KNTextView routeLabel;
    public final ConstraintLayout safetyLayout;
    /**
     * Five separators, A to E, each with its own required id.
     */
    public final View separatorA;
    public final View separatorB;
    public final View separatorC;
    public final View separatorD;
    public final View separatorE;
    public final AppCompatImageView stateIcon;
    public final View summaryView;

    /**
     * Stores the views as given without checking them; bind is the path that guarantees none of
     * them is null.
     */
    public BottomViewBinding(ConstraintLayout root, KNTextView addressText, KNTextView arrivalAmPmText, View arrivalButton, KNTextView arrivalText, AppCompatImageView closeIcon, KNTextView distText, KNTextView distUnitText, View dividerLeft, View dividerRight, ConstraintLayout driveLayout, KNTextView durationText, KNTextView durationUnitText, View etaView, KNTextView goalText, View guideEndButton, ConstraintLayout indoorLayout, AppCompatImageView menuButton, AppCompatImageView positionIcon, AppCompatImageView refreshButton, ConstraintLayout remainDistLayout, ConstraintLayout remainTimeLayout, KNTextView routeDistText, KNTextView routeDistUnitText, KNTextView routeLabel, ConstraintLayout safetyLayout, View separatorA, View separatorB, View separatorC, View separatorD, View separatorE, AppCompatImageView stateIcon, View summaryView) {
        this.root = root;
        this.addressText = addressText;
        this.arrivalAmPmText = arrivalAmPmText;
        this.arrivalButton = arrivalButton;
        this.arrivalText = arrivalText;
        this.closeIcon = closeIcon;
        this.distText = distText;
        this.distUnitText = distUnitText;
        this.dividerLeft = dividerLeft;
        this.dividerRight = dividerRight;
        this.driveLayout = driveLayout;
        this.durationText = durationText;
        this.durationUnitText = durationUnitText;
        this.etaView = etaView;
        this.goalText = goalText;
        this.guideEndButton = guideEndButton;
        this.indoorLayout = indoorLayout;
        this.menuButton = menuButton;
        this.positionIcon = positionIcon;
        this.refreshButton = refreshButton;
        this.remainDistLayout = remainDistLayout;
        this.remainTimeLayout = remainTimeLayout;
        this.routeDistText = routeDistText;
        this.routeDistUnitText = routeDistUnitText;
        this.routeLabel = routeLabel;
        this.safetyLayout = safetyLayout;
        this.separatorA = separatorA;
        this.separatorB = separatorB;
        this.separatorC = separatorC;
        this.separatorD = separatorD;
        this.separatorE = separatorE;
        this.stateIcon = stateIcon;
        this.summaryView = summaryView;
    }

    /**
     * Returns the same ConstraintLayout that was inflated or passed to bind.
     */
    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_bottom into parent, attached when attachToParent is true, and binds it. */
    public static BottomViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, the inflater returns the layout's own root, and a
        // non-null parent still supplies its layout params.
        View view = inflater.inflate(R.layout.view_bottom, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it; with
        // false it may be null.
        if (attachToParent) {
            parent.addView(view);
        }
        // If the layout lacks a required id, bind throws after the view may already have been
        // added to parent.
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static BottomViewBinding bind(View view) {
        // The value 0 is never reported, because every break comes right after id is set to the
        // view just looked up.
        int id = 0;
        // The labelled block is left either by returning the binding or by a break, which falls
        // through to the throw below.
        missingId: {
            // Lookups follow the field names in alphabetical order. Only the first absent view is
            // reported; the ones after it are not looked up.
            id = R.id.bottom_safety_address;
            // The generic lookup casts to the field's type, so a different widget class at this id
            // throws ClassCastException instead of breaking out.
            KNTextView addressText = ViewBindings.findChildViewById(view, id);
            if (addressText == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_time_ampm;
            KNTextView arrivalAmPmText = ViewBindings.findChildViewById(view, id);
            if (arrivalAmPmText == null) {
                break missingId;
            }
            id = R.id.bottom_arrival_button;
            View arrivalButton = ViewBindings.findChildViewById(view, id);
            if (arrivalButton == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_time_arrival_text;
            KNTextView arrivalText = ViewBindings.findChildViewById(view, id);
            if (arrivalText == null) {
                break missingId;
            }
            id = R.id.bottom_close_icon;
            AppCompatImageView closeIcon = ViewBindings.findChildViewById(view, id);
            if (closeIcon == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_dist_text;
            KNTextView distText = ViewBindings.findChildViewById(view, id);
            if (distText == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_dist_unit;
            KNTextView distUnitText = ViewBindings.findChildViewById(view, id);
            if (distUnitText == null) {
                break missingId;
            }
            id = R.id.bottom_divider_left;
            View dividerLeft = ViewBindings.findChildViewById(view, id);
            if (dividerLeft == null) {
                break missingId;
            }
            id = R.id.bottom_divider_right;
            View dividerRight = ViewBindings.findChildViewById(view, id);
            if (dividerRight == null) {
                break missingId;
            }
            // driveLayout is the drive constraint layout itself; the remain-time and
            // remain-distance layouts are looked up separately below.
            id = R.id.bottom_drive_constraint_layout;
            ConstraintLayout driveLayout = ViewBindings.findChildViewById(view, id);
            if (driveLayout == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_time_duration_text;
            KNTextView durationText = ViewBindings.findChildViewById(view, id);
            if (durationText == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_time_unit;
            KNTextView durationUnitText = ViewBindings.findChildViewById(view, id);
            if (durationUnitText == null) {
                break missingId;
            }
            id = R.id.bottom_eta_view;
            View etaView = ViewBindings.findChildViewById(view, id);
            if (etaView == null) {
                break missingId;
            }
            id = R.id.bottom_drive_goal_text;
            KNTextView goalText = ViewBindings.findChildViewById(view, id);
            if (goalText == null) {
                break missingId;
            }
            id = R.id.bottom_guide_end_button;
            View guideEndButton = ViewBindings.findChildViewById(view, id);
            if (guideEndButton == null) {
                break missingId;
            }
            // The indoor remain-distance layout is checked before the drive one at
            // remainDistLayout, following the field order.
            id = R.id.bottom_drive_indoor_remain_dist_constraint_layout;
            ConstraintLayout indoorLayout = ViewBindings.findChildViewById(view, id);
            if (indoorLayout == null) {
                break missingId;
            }
            id = R.id.bottom_menu_button;
            AppCompatImageView menuButton = ViewBindings.findChildViewById(view, id);
            if (menuButton == null) {
                break missingId;
            }
            id = R.id.bottom_position_icon;
            AppCompatImageView positionIcon = ViewBindings.findChildViewById(view, id);
            if (positionIcon == null) {
                break missingId;
            }
            id = R.id.bottom_refresh_button;
            AppCompatImageView refreshButton = ViewBindings.findChildViewById(view, id);
            if (refreshButton == null) {
                break missingId;
            }
            // This id shares its remain-dist words with the indoor id above; mixing the two up
            // binds the wrong distance group.
            id = R.id.bottom_drive_remain_dist_constraint_layout;
            ConstraintLayout remainDistLayout = ViewBindings.findChildViewById(view, id);
            if (remainDistLayout == null) {
                break missingId;
            }
            id = R.id.bottom_drive_remain_time_constraint_layout;
            ConstraintLayout remainTimeLayout = ViewBindings.findChildViewById(view, id);
            if (remainTimeLayout == null) {
                break missingId;
            }
            // routeDistText reads from the indoor distance text, so route distance and remaining
            // distance are two separate views.
            id = R.id.bottom_drive_indoor_remain_dist_text;
            KNTextView routeDistText = ViewBindings.findChildViewById(view, id);
            if (routeDistText == null) {
                break missingId;
            }
            id = R.id.bottom_drive_indoor_remain_dist_unit;
            KNTextView routeDistUnitText = ViewBindings.findChildViewById(view, id);
            if (routeDistUnitText == null) {
                break missingId;
            }
            id = R.id.bottom_drive_indoor_label;
            KNTextView routeLabel = ViewBindings.findChildViewById(view, id);
            if (routeLabel == null) {
                break missingId;
            }
            // safetyLayout holds the safe-driving part whose address was bound first as
            // addressText.
            id = R.id.bottom_safety_constraint_layout;
            ConstraintLayout safetyLayout = ViewBindings.findChildViewById(view, id);
            if (safetyLayout == null) {
                break missingId;
            }
            // Separators A to E are five required ids; dropping any one from the layout makes
            // every bind fail.
            id = R.id.bottom_separator_a;
            View separatorA = ViewBindings.findChildViewById(view, id);
            if (separatorA == null) {
                break missingId;
            }
            id = R.id.bottom_separator_b;
            View separatorB = ViewBindings.findChildViewById(view, id);
            if (separatorB == null) {
                break missingId;
            }
            id = R.id.bottom_separator_c;
            View separatorC = ViewBindings.findChildViewById(view, id);
            if (separatorC == null) {
                break missingId;
            }
            id = R.id.bottom_separator_d;
            View separatorD = ViewBindings.findChildViewById(view, id);
            if (separatorD == null) {
                break missingId;
            }
            id = R.id.bottom_separator_e;
            View separatorE = ViewBindings.findChildViewById(view, id);
            if (separatorE == null) {
                break missingId;
            }
            id = R.id.bottom_state_icon;
            AppCompatImageView stateIcon = ViewBindings.findChildViewById(view, id);
            if (stateIcon == null) {
                break missingId;
            }
            // This is the last lookup; reaching the return means all 33 views exist.
            id = R.id.bottom_summary_view;
            View summaryView = ViewBindings.findChildViewById(view, id);
            if (summaryView == null) {
                break missingId;
            }
            // The root is cast only here, after the lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException once every id has been found. Arguments
            // follow the constructor's order, and many share a type, so two swapped views of the
            // same type still compile.
            return new BottomViewBinding((ConstraintLayout) view, addressText, arrivalAmPmText, arrivalButton, arrivalText, closeIcon, distText, distUnitText, dividerLeft, dividerRight, driveLayout, durationText, durationUnitText, etaView, goalText, guideEndButton, indoorLayout, menuButton, positionIcon, refreshButton, remainDistLayout, remainTimeLayout, routeDistText, routeDistUnitText, routeLabel, safetyLayout, separatorA, separatorB, separatorC, separatorD, separatorE, stateIcon, summaryView);
        }
        // getResourceName turns id into the package:type/entry form, so the message names the
        // layout id instead of showing a number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
