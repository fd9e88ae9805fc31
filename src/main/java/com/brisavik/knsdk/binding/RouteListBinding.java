/*
 * Groups the views of a route-list screen under a FrameLayout root. These are a horizontal scroll
 * view, six row layouts, time and title texts, a bottom layout and a RecyclerView. The class does
 * no inflation or lookup of its own: the constructor stores whatever it is given without null
 * checks, and getRoot returns the FrameLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brisavik.knsdk.ui.view.KNTextView;

public final class RouteListBinding implements ViewBinding {
    public final FrameLayout root;
    public final HorizontalScrollView scrollView;
    public final RelativeLayout rowA;
    public final RelativeLayout rowB;
    public final RelativeLayout rowC;
    public final RelativeLayout rowD;
    public final RelativeLayout rowE;
    public final RelativeLayout rowF;
    public final KNTextView timeText;
    public final KNTextView titleText;
    public final ConstraintLayout bottomLayout;
    public final RecyclerView recyclerView;

    /**
     * Arguments are bound by position. The six RelativeLayouts become rowA to rowF in order, and
     * the first KNTextView is the time text while the second is the title. Swapping two arguments
     * of the same type still compiles but binds the wrong views.
     */
    public RouteListBinding(FrameLayout frameLayout, HorizontalScrollView horizontalScrollView,
            RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3,
            RelativeLayout relativeLayout4, RelativeLayout relativeLayout5, RelativeLayout relativeLayout6,
            KNTextView kNTextView, KNTextView kNTextView2, ConstraintLayout constraintLayout,
            RecyclerView recyclerView) {
        this.root = frameLayout;
        this.scrollView = horizontalScrollView;
        this.rowA = relativeLayout;
        this.rowB = relativeLayout2;
        this.rowC = relativeLayout3;
        this.rowD = relativeLayout4;
        this.rowE = relativeLayout5;
        this.rowF = relativeLayout6;
        this.timeText = kNTextView;
        this.titleText = kNTextView2;
        this.bottomLayout = constraintLayout;
        this.recyclerView = recyclerView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
