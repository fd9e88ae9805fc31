/*
 * Holds fixed references to the four views of the current-direction popup, so a caller can reach
 * them without repeated lookups. There is no inflate or bind here: whoever finds the views passes
 * them to the constructor, and getRoot hands back the ConstraintLayout that contains them.
 */
package com.brisavik.knsdk.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * The views of view_cur_direction_popup that KNComponentCurDirectionPopupView binds itself.
 */
public final class CurDirectionPopupBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView curDirectionArrowImg;
    public final KNTextView curDirectionPopupDistance;
    public final AppCompatImageView curDirectionPopupImg;

    /**
     * Stores each argument as given, with no null check, so a missing view only fails later, where
     * its field is used.
     */
    public CurDirectionPopupBinding(ConstraintLayout root, AppCompatImageView curDirectionArrowImg, KNTextView curDirectionPopupDistance, AppCompatImageView curDirectionPopupImg) {
        this.root = root;
        this.curDirectionArrowImg = curDirectionArrowImg;
        this.curDirectionPopupDistance = curDirectionPopupDistance;
        this.curDirectionPopupImg = curDirectionPopupImg;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
