/*
 * Gives typed access to the four views of one around-menu button. The caller finds each view and
 * passes it in, and the final fields keep those references as given.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * One category button of view_around_menu (food): its icon and label; button is the touch target.
 */
public final class AroundMenuFoodBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView icon;
    public final ConstraintLayout button;
    public final KNTextView label;

    public AroundMenuFoodBinding(ConstraintLayout root, AppCompatImageView icon, ConstraintLayout button, KNTextView label) {
        this.root = root;
        this.icon = icon;
        this.button = button;
        this.label = label;
    }

    /**
     * Returns root, the outer layout, and not the button touch target.
     */
    @Override
    public final View getRoot() {
        return root;
    }
}
