/*
 * Holds the views of a settings panel under a FrameLayout root. These are a title, an option
 * layout with a toggle, speed and volume seek bars with separators, a value text, a hint text and
 * a footer. The constructor stores what it is given without any lookup.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisavik.knsdk.ui.view.KNTextView;

public final class SettingsBinding implements ViewBinding {
    public final FrameLayout root;
    public final KNTextView titleText;
    public final ConstraintLayout optionLayout;
    public final View separator;
    public final SwitchCompat toggle;
    public final AppCompatSeekBar speedSeekBar;
    public final KNTextView valueText;
    public final View separator2;
    public final AppCompatSeekBar volumeSeekBar;
    public final KNTextView hintText;
    public final View footer;

    /**
     * Parameters of the same type are assigned by position. The first seek bar is speedSeekBar and
     * the second volumeSeekBar. The three KNTextViews go to the title, value and hint texts, and
     * the three plain Views to separator, separator2 and footer.
     */
    public SettingsBinding(FrameLayout root, KNTextView kNTextView, ConstraintLayout constraintLayout, View view,
            SwitchCompat switchCompat, AppCompatSeekBar appCompatSeekBar, KNTextView kNTextView2, View view2,
            AppCompatSeekBar appCompatSeekBar2, KNTextView kNTextView3, View view3) {
        this.root = root;
        this.titleText = kNTextView;
        this.optionLayout = constraintLayout;
        this.separator = view;
        this.toggle = switchCompat;
        this.speedSeekBar = appCompatSeekBar;
        this.valueText = kNTextView2;
        this.separator2 = view2;
        this.volumeSeekBar = appCompatSeekBar2;
        this.hintText = kNTextView3;
        this.footer = view3;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
