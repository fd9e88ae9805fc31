/*
 * Holds typed references to the views of the sign's auxiliary panel: the distance and its unit,
 * the image, the section speed and time group, and the two camera icons. There is no inflate or
 * bind here, so whoever creates it must find each view and pass it to the constructor. Nothing
 * checks that the arguments are non-null or come from one layout tree, and getRoot only returns
 * the root it was handed.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * The auxiliary panel of view_sign: camera distance, caution image, section speed and time, backward and bus-lane cameras.
 */
public final class SignAuxiliaryBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ConstraintLayout background;
    public final KNTextView distance;
    public final KNTextView distanceUnit;
    public final AppCompatImageView image;
    public final ConstraintLayout sectionUnit;
    public final KNTextView sectionTime;
    public final KNTextView sectionSpeed;
    public final ImageView backwardIcon;
    public final ImageView busLane;

    /**
     * Only stores the arguments; a null passed here stays null in its public final field for the
     * life of the instance.
     */
    public SignAuxiliaryBinding(ConstraintLayout root, ConstraintLayout background, KNTextView distance, KNTextView distanceUnit, AppCompatImageView image, ConstraintLayout sectionUnit, KNTextView sectionTime, KNTextView sectionSpeed, ImageView backwardIcon, ImageView busLane) {
        this.root = root;
        this.background = background;
        this.distance = distance;
        this.distanceUnit = distanceUnit;
        this.image = image;
        this.sectionUnit = sectionUnit;
        this.sectionTime = sectionTime;
        this.sectionSpeed = sectionSpeed;
        this.backwardIcon = backwardIcon;
        this.busLane = busLane;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
