/*
 * Gives typed access to the current-direction views once the caller has found them. The
 * constructor stores each reference with no lookup or null check, so a null passed in stays null
 * in its field.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNMarqueeTextView;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * The views of view_cur_direction that KNComponentCurDirectionView binds itself.
 */
public final class CurDirectionBinding implements ViewBinding {
    public final ConstraintLayout root;
    /**
     * The distance number and its unit are separate views.
     */
    public final KNTextView curDirectionDistance;
    public final AppCompatImageView curDirectionImg;
    public final ConstraintLayout curDirectionLayout;
    /**
     * The direction name has two views, a marquee text and a plain text, held as separate fields.
     */
    public final KNMarqueeTextView curDirectionMarqueeName;
    public final KNTextView curDirectionName;
    public final KNTextView curDirectionUnit;

    public CurDirectionBinding(ConstraintLayout root, KNTextView curDirectionDistance, AppCompatImageView curDirectionImg, ConstraintLayout curDirectionLayout, KNMarqueeTextView curDirectionMarqueeName, KNTextView curDirectionName, KNTextView curDirectionUnit) {
        this.root = root;
        this.curDirectionDistance = curDirectionDistance;
        this.curDirectionImg = curDirectionImg;
        this.curDirectionLayout = curDirectionLayout;
        this.curDirectionMarqueeName = curDirectionMarqueeName;
        this.curDirectionName = curDirectionName;
        this.curDirectionUnit = curDirectionUnit;
    }

    /**
     * getRoot returns root, the outer layout.
     */
    @Override
    public final View getRoot() {
        return root;
    }
}
