/*
 * Gives typed access to the gas-station popup: the title, the address, the distance, the oil type
 * and oil price, the icon, the self and wash badges, and the goal and close buttons. inflate adds
 * the layout to a parent and calls bind. bind runs ten lookups in constructor-argument order and
 * returns the holder only if every one succeeds. Otherwise it throws once, naming the first id
 * that failed.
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
 * view_popup_info_gas_station: a gas station, its fuel price and badges, and the goal or via button.
 */
public final class PopupInfoGasStationBinding implements ViewBinding {
    public final ConstraintLayout root;
    /**
     * Four fields have short names that differ from their ids. addressText, closeButton,
     * goalButton and iconImage are found through popup_info_gas_station_address, _close, _goal and
     * _icon, so search by id when tracing one of them.
     */
    public final KNTextView addressText;
    public final KNTextView closeButton;
    public final KNTextView goalButton;
    public final AppCompatImageView iconImage;
    public final KNTextView popupInfoGasStationDist;
    public final KNTextView popupInfoGasStationOilPrice;
    public final KNTextView popupInfoGasStationOilType;
    public final AppCompatImageView popupInfoGasStationSelfIcon;
    public final KNTextView popupInfoGasStationTitle;
    public final AppCompatImageView popupInfoGasStationWashIcon;

    /**
     * There are seven KNTextView and three AppCompatImageView parameters. A call that swaps two of
     * the same type compiles but binds the wrong view, so keep the field order.
     */
    public PopupInfoGasStationBinding(ConstraintLayout root, KNTextView addressText, KNTextView closeButton, KNTextView goalButton, AppCompatImageView iconImage, KNTextView popupInfoGasStationDist, KNTextView popupInfoGasStationOilPrice, KNTextView popupInfoGasStationOilType, AppCompatImageView popupInfoGasStationSelfIcon, KNTextView popupInfoGasStationTitle, AppCompatImageView popupInfoGasStationWashIcon) {
        this.root = root;
        this.addressText = addressText;
        this.closeButton = closeButton;
        this.goalButton = goalButton;
        this.iconImage = iconImage;
        this.popupInfoGasStationDist = popupInfoGasStationDist;
        this.popupInfoGasStationOilPrice = popupInfoGasStationOilPrice;
        this.popupInfoGasStationOilType = popupInfoGasStationOilType;
        this.popupInfoGasStationSelfIcon = popupInfoGasStationSelfIcon;
        this.popupInfoGasStationTitle = popupInfoGasStationTitle;
        this.popupInfoGasStationWashIcon = popupInfoGasStationWashIcon;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    /** Inflates view_popup_info_gas_station, adds it to parent, which must be non-null, and binds it. */
    public static PopupInfoGasStationBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot false gives the view parent's layout params without attaching it. addView
        // then attaches it exactly once, before bind runs.
        View view = inflater.inflate(R.layout.view_popup_info_gas_station, parent, false);
        parent.addView(view);
        return bind(view);
    }

    /** Throws NullPointerException naming the first view that the layout lacks. */
    public static PopupInfoGasStationBinding bind(View view) {
        // id is overwritten before each lookup and every break follows an assignment. When the
        // throw runs, id is the lookup that failed and never the initial 0.
        int id = 0;
        missingId: {
            // The lookups follow the constructor's parameter order, which also fixes which id is
            // reported. If both popup_info_gas_station_self_icon and _wash_icon are missing, the
            // block stops at self_icon, the eighth lookup, and the message names only that id.
            id = R.id.popup_info_gas_station_address;
            KNTextView addressText = ViewBindings.findChildViewById(view, id);
            if (addressText == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_close;
            KNTextView closeButton = ViewBindings.findChildViewById(view, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_goal;
            KNTextView goalButton = ViewBindings.findChildViewById(view, id);
            if (goalButton == null) {
                break missingId;
            }
            // Despite the name, this is the first of the three AppCompatImageView lookups. A view
            // with this id but another class would fail the assignment's implicit cast, not the
            // null check.
            id = R.id.popup_info_gas_station_icon;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(view, id);
            if (iconImage == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_dist;
            KNTextView popupInfoGasStationDist = ViewBindings.findChildViewById(view, id);
            if (popupInfoGasStationDist == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_oil_price;
            KNTextView popupInfoGasStationOilPrice = ViewBindings.findChildViewById(view, id);
            if (popupInfoGasStationOilPrice == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_oil_type;
            KNTextView popupInfoGasStationOilType = ViewBindings.findChildViewById(view, id);
            if (popupInfoGasStationOilType == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_self_icon;
            AppCompatImageView popupInfoGasStationSelfIcon = ViewBindings.findChildViewById(view, id);
            if (popupInfoGasStationSelfIcon == null) {
                break missingId;
            }
            id = R.id.popup_info_gas_station_title;
            KNTextView popupInfoGasStationTitle = ViewBindings.findChildViewById(view, id);
            if (popupInfoGasStationTitle == null) {
                break missingId;
            }
            // This is the last of the ten lookups. A layout missing only the wash badge passes
            // nine checks and then fails here, so its message names
            // popup_info_gas_station_wash_icon.
            id = R.id.popup_info_gas_station_wash_icon;
            AppCompatImageView popupInfoGasStationWashIcon = ViewBindings.findChildViewById(view, id);
            if (popupInfoGasStationWashIcon == null) {
                break missingId;
            }
            // Reached only when all ten views were found. The cast to ConstraintLayout can still
            // throw ClassCastException if the layout's root has another type.
            return new PopupInfoGasStationBinding((ConstraintLayout) view, addressText, closeButton, goalButton, iconImage, popupInfoGasStationDist, popupInfoGasStationOilPrice, popupInfoGasStationOilType, popupInfoGasStationSelfIcon, popupInfoGasStationTitle, popupInfoGasStationWashIcon);
        }
        // Runs only after a break. getResourceName turns the failed id into its full resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
