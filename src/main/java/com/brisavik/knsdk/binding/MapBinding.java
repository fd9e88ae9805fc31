/*
 * Holds a layout root and its map view for code that already has both views. The class has no
 * inflate method, so callers pass both views to the constructor, and getRoot returns the
 * ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisavik.knsdk.map.knmapview.KNMapView;

public final class MapBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNMapView mapView;

    public MapBinding(ConstraintLayout constraintLayout, KNMapView kNMapView) {
        this.root = constraintLayout;
        this.mapView = kNMapView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
