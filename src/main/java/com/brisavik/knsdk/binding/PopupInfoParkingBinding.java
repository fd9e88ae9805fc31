/*
 * Gives typed access to the parking popup: the title, the address, the distance, the icon, two
 * type texts, and the goal and close buttons. inflate adds the layout to a parent and calls bind.
 * bind runs eight lookups in field order and returns the holder only when all of them are found.
 * Otherwise it throws once, naming the first missing id.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * view_popup_info_parking: a parking lot, its prices, and the goal or via button.
 */
public final class PopupInfoParkingBinding implements ViewBinding {
    public final ConstraintLayout root;
    /**
     * addressText, closeButton and goalButton are found through popup_info_parking_address, _close
     * and _goal. The other fields keep names that follow their ids.
     */
    public final KNTextView addressText;
    public final KNTextView closeButton;
    public final KNTextView goalButton;
    public final KNTextView popupInfoParkingDist;
    public final AppCompatImageView popupInfoParkingIcon;
    public final KNTextView popupInfoParkingTitle;
    /**
     * popupInfoParkingTypeFirst and popupInfoParkingTypeSecond are both required. A layout that
     * has only one of them still fails bind.
     */
    public final KNTextView popupInfoParkingTypeFirst;
    public final KNTextView popupInfoParkingTypeSecond;

    /**
     * There are seven KNTextView parameters and one AppCompatImageView. Any two text views can be
     * swapped without a compile error, so arguments must follow the field order.
     */
    public PopupInfoParkingBinding(ConstraintLayout root, KNTextView addressText, KNTextView closeButton, KNTextView goalButton, KNTextView popupInfoParkingDist, AppCompatImageView popupInfoParkingIcon, KNTextView popupInfoParkingTitle, KNTextView popupInfoParkingTypeFirst, KNTextView popupInfoParkingTypeSecond) {
        this.root = root;
        this.addressText = addressText;
        this.closeButton = closeButton;
        this.goalButton = goalButton;
        this.popupInfoParkingDist = popupInfoParkingDist;
        this.popupInfoParkingIcon = popupInfoParkingIcon;
        this.popupInfoParkingTitle = popupInfoParkingTitle;
        this.popupInfoParkingTypeFirst = popupInfoParkingTypeFirst;
        this.popupInfoParkingTypeSecond = popupInfoParkingTypeSecond;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_popup_info_parking, adds it to parent, which must be non-null, and binds it. */
    public static PopupInfoParkingBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, parent supplies layout params only. addView attaches the view
        // before bind, so the view is already in parent even if bind then throws.
        View view = inflater.inflate(R.layout.view_popup_info_parking, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static PopupInfoParkingBinding bind(View view) {
        // id always holds the lookup in progress. Each break follows its assignment, so the throw
        // never sees the initial 0.
        int id = 0;
        missingId: {
            // The lookup order decides what is reported. If popup_info_parking_title and
            // _type_second are both missing, the block breaks at title, the sixth lookup, and the
            // message names only title.
            id = R.id.popup_info_parking_address;
            KNTextView addressText = ViewBindings.findChildViewById(view, id);
            if (addressText == null) {
                break missingId;
            }
            id = R.id.popup_info_parking_close;
            KNTextView closeButton = ViewBindings.findChildViewById(view, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.popup_info_parking_goal;
            KNTextView goalButton = ViewBindings.findChildViewById(view, id);
            if (goalButton == null) {
                break missingId;
            }
            id = R.id.popup_info_parking_dist;
            KNTextView popupInfoParkingDist = ViewBindings.findChildViewById(view, id);
            if (popupInfoParkingDist == null) {
                break missingId;
            }
            // This is the only image lookup here. All the others return KNTextView, so a wrong
            // class under this id fails the implicit cast rather than the null check.
            id = R.id.popup_info_parking_icon;
            AppCompatImageView popupInfoParkingIcon = ViewBindings.findChildViewById(view, id);
            if (popupInfoParkingIcon == null) {
                break missingId;
            }
            id = R.id.popup_info_parking_title;
            KNTextView popupInfoParkingTitle = ViewBindings.findChildViewById(view, id);
            if (popupInfoParkingTitle == null) {
                break missingId;
            }
            id = R.id.popup_info_parking_type_first;
            KNTextView popupInfoParkingTypeFirst = ViewBindings.findChildViewById(view, id);
            if (popupInfoParkingTypeFirst == null) {
                break missingId;
            }
            // This is the last of the eight lookups. A layout that has every other view fails here
            // alone, and its message names popup_info_parking_type_second.
            id = R.id.popup_info_parking_type_second;
            KNTextView popupInfoParkingTypeSecond = ViewBindings.findChildViewById(view, id);
            if (popupInfoParkingTypeSecond == null) {
                break missingId;
            }
            // Reached only when all eight views are non-null. The cast throws ClassCastException
            // if the root is not a ConstraintLayout.
            return new PopupInfoParkingBinding((ConstraintLayout) view, addressText, closeButton, goalButton, popupInfoParkingDist, popupInfoParkingIcon, popupInfoParkingTitle, popupInfoParkingTypeFirst, popupInfoParkingTypeSecond);
        }
        // Runs only after a break. getResourceName turns the failed id into its full resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
