/*
 * Inflates the info-message layout into a parent and binds a finish button and its layout, a
 * message image, a lane view and a message text. Each lookup is nested inside the previous one, so
 * the first missing id stops the chain and is the one reported in the exception. getRoot returns
 * the outer ConstraintLayout.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

public final class InfoBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView infoFinishButton;
    public final ConstraintLayout infoFinishLayout;
    public final AppCompatImageView infoMsgImage;
    public final View infoMsgLane;
    public final KNTextView infoMsgText;

    public InfoBinding(ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView,
            ConstraintLayout constraintLayout2, AppCompatImageView appCompatImageView2, View view,
            KNTextView kNTextView) {
        this.root = constraintLayout;
        this.infoFinishButton = appCompatImageView;
        this.infoFinishLayout = constraintLayout2;
        this.infoMsgImage = appCompatImageView2;
        this.infoMsgLane = view;
        this.infoMsgText = kNTextView;
    }

    /**
     * Six ids are checked in this order: finish button, finish layout, default message layout,
     * message image, lane and message text. Five of the resolved views are stored and one is only
     * checked.
     */
    public static InfoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.view_info, viewGroup, false);
        viewGroup.addView(inflate);
        int id = R.id.info_btn_finish;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(inflate, id);
        if (appCompatImageView != null) {
            id = R.id.info_btn_finish_layout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(inflate, id);
            if (constraintLayout != null) {
                id = R.id.info_msg_default_layout;
                // The default message layout is checked for presence only and isn't kept in the
                // binding. Its absence still aborts inflation.
                if (((LinearLayout) ViewBindings.findChildViewById(inflate, id)) != null) {
                    id = R.id.info_msg_img;
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(inflate,
                            id);
                    if (appCompatImageView2 != null) {
                        id = R.id.info_msg_lane;
                        // The lane is looked up as a plain View with no cast, so any view type
                        // under that id is accepted.
                        View findChildViewById = ViewBindings.findChildViewById(inflate, id);
                        if (findChildViewById != null) {
                            id = R.id.info_msg_text;
                            KNTextView kNTextView = (KNTextView) ViewBindings.findChildViewById(inflate, id);
                            if (kNTextView != null) {
                                return new InfoBinding((ConstraintLayout) inflate, appCompatImageView, constraintLayout,
                                        appCompatImageView2, findChildViewById, kNTextView);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null, and id then holds the last id tried. For
        // example, if only the message image is missing, id is info_msg_img and the message names
        // that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.root;
    }
}
