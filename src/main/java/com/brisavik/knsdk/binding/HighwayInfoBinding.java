/*
 * Ties the highway info panel together. It holds plain views for the background, the two gaps, the
 * night border and the guide text, plus one binding for each of the three rows. A row's views are
 * therefore reached in two steps, for example highwayInfoTop.highwayInfoTopName. Every part is
 * handed in ready-made, and nothing here looks views up.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * view_highway_info: its three rows and the views between them, bound by KNComponentHighwayInfoView.
 */
public final class HighwayInfoBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final View highwayInfoBg;
    /**
     * highwayInfoBottom, highwayInfoMid and highwayInfoTop are bindings, not views. Use their root
     * field or getRoot to act on the row itself.
     */
    public final HighwayBottomBinding highwayInfoBottom;
    public final KNTextView highwayInfoGuide;
    public final HighwayMidBinding highwayInfoMid;
    public final View highwayInfoMidGap;
    public final View highwayInfoNightBorder;
    public final HighwayTopBinding highwayInfoTop;
    public final View highwayInfoTopGap;

    /**
     * Argument order mixes views and row bindings. The three bindings have distinct types, so only
     * the four plain View parameters can be swapped without a compile error.
     */
    public HighwayInfoBinding(ConstraintLayout root, View highwayInfoBg, HighwayBottomBinding highwayInfoBottom, KNTextView highwayInfoGuide, HighwayMidBinding highwayInfoMid, View highwayInfoMidGap, View highwayInfoNightBorder, HighwayTopBinding highwayInfoTop, View highwayInfoTopGap) {
        this.root = root;
        this.highwayInfoBg = highwayInfoBg;
        this.highwayInfoBottom = highwayInfoBottom;
        this.highwayInfoGuide = highwayInfoGuide;
        this.highwayInfoMid = highwayInfoMid;
        this.highwayInfoMidGap = highwayInfoMidGap;
        this.highwayInfoNightBorder = highwayInfoNightBorder;
        this.highwayInfoTop = highwayInfoTop;
        this.highwayInfoTopGap = highwayInfoTopGap;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
