/*
 * Collects the twelve views of the drive-result dialog in one holder: the root, the close
 * controls, the text fields, the arrival image and a KNCircleProgress. It has no lookup code of
 * its own, so the constructor receives views that were already found, and getRoot returns the
 * outer ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNCircleProgress;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * The views of dialog_drive_result that DriveResultDialog binds itself.
 */
public final class DriveResultBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView arriveImgView;
    public final View closeBottomView;
    /**
     * closeBtn is typed as a ConstraintLayout container, not as a button widget, so code that uses
     * it gets a layout with its own children.
     */
    public final ConstraintLayout closeBtn;
    public final KNTextView countText;
    public final KNTextView distText;
    public final KNTextView driveTime;
    public final KNCircleProgress progress;
    public final KNTextView textView;
    public final KNTextView tollFeeText;
    public final KNTextView tollFeeTextLabel;
    /**
     * resultLayout is a separate ConstraintLayout argument held next to root. It is not derived
     * from root here.
     */
    public final ConstraintLayout resultLayout;

    /**
     * Seven parameters share the type KNTextView. Swapping two of them still compiles but points
     * the fields at the wrong views, so arguments must follow the field order.
     */
    public DriveResultBinding(ConstraintLayout root, ImageView arriveImgView, View closeBottomView, ConstraintLayout closeBtn, KNTextView countText, KNTextView distText, KNTextView driveTime, KNCircleProgress progress, KNTextView textView, KNTextView tollFeeText, KNTextView tollFeeTextLabel, ConstraintLayout resultLayout) {
        this.root = root;
        this.arriveImgView = arriveImgView;
        this.closeBottomView = closeBottomView;
        this.closeBtn = closeBtn;
        this.countText = countText;
        this.distText = distText;
        this.driveTime = driveTime;
        this.progress = progress;
        this.textView = textView;
        this.tollFeeText = tollFeeText;
        this.tollFeeTextLabel = tollFeeTextLabel;
        this.resultLayout = resultLayout;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
