/*
 * Holds the root, the distance text, its unit text and the direction image of the next-direction
 * view. With no inflate or bind of its own, the caller must find each view and pass it in, and the
 * constructor stores them without checking them.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * The views of view_next_direction that KNComponentNextDirectionView binds itself.
 */
public final class ViewNextDirectionBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final KNTextView nextDirectionDistance;
    public final AppCompatImageView nextDirectionImg;
    public final KNTextView nextDirectionUnit;

    public ViewNextDirectionBinding(ConstraintLayout root, KNTextView nextDirectionDistance, AppCompatImageView nextDirectionImg, KNTextView nextDirectionUnit) {
        this.root = root;
        this.nextDirectionDistance = nextDirectionDistance;
        this.nextDirectionImg = nextDirectionImg;
        this.nextDirectionUnit = nextDirectionUnit;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
