/*
 * Holds the thirteen views of the middle row of the highway info panel: six texts for name,
 * distance, next distance, remaining time, toll fare and unit, and five images for icon, oil
 * brand, option, repair and traffic. Its shape matches HighwayTopBinding and HighwayBottomBinding
 * field for field, with a Mid prefix. HighwayInfoBinding holds the instance in highwayInfoMid.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * One rest-area row (mid) of view_highway_info, bound by KNComponentHighwayInfoView.
 */
public final class HighwayMidBinding implements ViewBinding {
    /**
     * root and highwayInfoMidLayout are passed separately and are both ConstraintLayouts. Nothing
     * here makes them the same view, so use getRoot for the row as a whole.
     */
    public final ConstraintLayout root;
    public final KNTextView highwayInfoMidDistance;
    public final AppCompatImageView highwayInfoMidIc;
    public final ConstraintLayout highwayInfoMidLayout;
    public final KNTextView highwayInfoMidName;
    public final KNTextView highwayInfoMidNextDist;
    public final AppCompatImageView highwayInfoMidOilBrand;
    public final AppCompatImageView highwayInfoMidOption;
    public final KNTextView highwayInfoMidRemainTime;
    public final AppCompatImageView highwayInfoMidRepair;
    public final KNTextView highwayInfoMidTollFare;
    public final AppCompatImageView highwayInfoMidTraffic;
    public final KNTextView highwayInfoMidUnit;

    /**
     * Six KNTextView and five AppCompatImageView parameters share types. Swapping two of the same
     * type compiles but misbinds, so arguments must follow the declared field order.
     */
    public HighwayMidBinding(ConstraintLayout root, KNTextView highwayInfoMidDistance, AppCompatImageView highwayInfoMidIc, ConstraintLayout highwayInfoMidLayout, KNTextView highwayInfoMidName, KNTextView highwayInfoMidNextDist, AppCompatImageView highwayInfoMidOilBrand, AppCompatImageView highwayInfoMidOption, KNTextView highwayInfoMidRemainTime, AppCompatImageView highwayInfoMidRepair, KNTextView highwayInfoMidTollFare, AppCompatImageView highwayInfoMidTraffic, KNTextView highwayInfoMidUnit) {
        // Fields are final and assigned only here. A row binding cannot be pointed at new views
        // after construction.
        this.root = root;
        this.highwayInfoMidDistance = highwayInfoMidDistance;
        this.highwayInfoMidIc = highwayInfoMidIc;
        this.highwayInfoMidLayout = highwayInfoMidLayout;
        this.highwayInfoMidName = highwayInfoMidName;
        this.highwayInfoMidNextDist = highwayInfoMidNextDist;
        this.highwayInfoMidOilBrand = highwayInfoMidOilBrand;
        this.highwayInfoMidOption = highwayInfoMidOption;
        this.highwayInfoMidRemainTime = highwayInfoMidRemainTime;
        this.highwayInfoMidRepair = highwayInfoMidRepair;
        this.highwayInfoMidTollFare = highwayInfoMidTollFare;
        this.highwayInfoMidTraffic = highwayInfoMidTraffic;
        this.highwayInfoMidUnit = highwayInfoMidUnit;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
