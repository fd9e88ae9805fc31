/*
 * Gives typed access to the views of the recommended-stations popup layout, so callers do not look
 * each one up themselves. inflate builds the layout, always adds it to the given parent and passes
 * the new view to bind. bind looks up the ten children by id in a fixed order and builds an
 * instance only when every one is found; otherwise it throws. The instance only holds the
 * references, and getRoot returns the inflated top view so callers can show or remove the whole
 * popup.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * view_popup_info_recommend: the recommended stations pager, its page dots, the empty text and the buttons.
 */
public final class RecommendInfoBinding implements ViewBinding {
    /**
     * The inflated top view itself, not found by id; bind gets it by casting the view it was
     * given.
     */
    public final ConstraintLayout root;
    public final KNTextView popupInfoRecommendAddViaButton;
    public final KNTextView popupInfoRecommendCloseButton;
    public final View popupInfoRecommendDot1;
    public final View popupInfoRecommendDot2;
    public final View popupInfoRecommendDot3;
    public final LinearLayout popupInfoRecommendDotLayout;
    public final ConstraintLayout popupInfoRecommendEmptyLayout;
    public final KNTextView popupInfoRecommendEmptyText;
    public final ConstraintLayout popupInfoRecommendPoiLayout;
    public final ViewPager2 popupInfoRecommendViewPager;

    /**
     * Stores the references as given and checks nothing; bind is the path that makes sure none of
     * them is null before calling it.
     */
    public RecommendInfoBinding(ConstraintLayout root, KNTextView popupInfoRecommendAddViaButton, KNTextView popupInfoRecommendCloseButton, View popupInfoRecommendDot1, View popupInfoRecommendDot2, View popupInfoRecommendDot3, LinearLayout popupInfoRecommendDotLayout, ConstraintLayout popupInfoRecommendEmptyLayout, KNTextView popupInfoRecommendEmptyText, ConstraintLayout popupInfoRecommendPoiLayout, ViewPager2 popupInfoRecommendViewPager) {
        this.root = root;
        this.popupInfoRecommendAddViaButton = popupInfoRecommendAddViaButton;
        this.popupInfoRecommendCloseButton = popupInfoRecommendCloseButton;
        this.popupInfoRecommendDot1 = popupInfoRecommendDot1;
        this.popupInfoRecommendDot2 = popupInfoRecommendDot2;
        this.popupInfoRecommendDot3 = popupInfoRecommendDot3;
        this.popupInfoRecommendDotLayout = popupInfoRecommendDotLayout;
        this.popupInfoRecommendEmptyLayout = popupInfoRecommendEmptyLayout;
        this.popupInfoRecommendEmptyText = popupInfoRecommendEmptyText;
        this.popupInfoRecommendPoiLayout = popupInfoRecommendPoiLayout;
        this.popupInfoRecommendViewPager = popupInfoRecommendViewPager;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_popup_info_recommend, adds it to parent, which must be non-null, and binds it. */
    public static RecommendInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The view is inflated unattached and added by hand, so parent still supplies the layout
        // params while inflate returns the inflated root rather than parent, which is what bind
        // must receive.
        View view = inflater.inflate(R.layout.view_popup_info_recommend, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static RecommendInfoBinding bind(View view) {
        // id holds the resource being looked up at each step, so when a lookup fails the throw
        // below names exactly that view; the starting 0 is always overwritten before any break.
        int id = 0;
        // Each missing view breaks out of this labeled block to the throw after it, and only a
        // complete set reaches the return inside, so a partly bound instance is never built.
        missingId: {
            // Lookups run in this order, so when several views are absent the error names the
            // earliest, for example the add-via button before the close button.
            id = R.id.popup_info_recommend_add_via_button;
            KNTextView popupInfoRecommendAddViaButton = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendAddViaButton == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_close_button;
            KNTextView popupInfoRecommendCloseButton = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendCloseButton == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_dot_1;
            View popupInfoRecommendDot1 = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendDot1 == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_dot_2;
            View popupInfoRecommendDot2 = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendDot2 == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_dot_3;
            View popupInfoRecommendDot3 = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendDot3 == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_dot_layout;
            LinearLayout popupInfoRecommendDotLayout = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendDotLayout == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_empty_layout;
            ConstraintLayout popupInfoRecommendEmptyLayout = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendEmptyLayout == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_empty_text;
            KNTextView popupInfoRecommendEmptyText = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendEmptyText == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_poi_layout;
            ConstraintLayout popupInfoRecommendPoiLayout = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendPoiLayout == null) {
                break missingId;
            }
            id = R.id.popup_info_recommend_view_pager;
            ViewPager2 popupInfoRecommendViewPager = ViewBindings.findChildViewById(view, id);
            if (popupInfoRecommendViewPager == null) {
                break missingId;
            }
            // The root is cast without a check, so the layout's top view must be a
            // ConstraintLayout; any other type fails here with ClassCastException instead of the
            // missing-view error.
            return new RecommendInfoBinding((ConstraintLayout) view, popupInfoRecommendAddViaButton, popupInfoRecommendCloseButton, popupInfoRecommendDot1, popupInfoRecommendDot2, popupInfoRecommendDot3, popupInfoRecommendDotLayout, popupInfoRecommendEmptyLayout, popupInfoRecommendEmptyText, popupInfoRecommendPoiLayout, popupInfoRecommendViewPager);
        }
        // Reached only through a break; getResourceName turns the stored id into its
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
