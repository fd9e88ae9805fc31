/*
 * Inflates view_around_menu, adds it to a caller-supplied parent and gathers its views into final
 * fields, so callers need no lookups of their own. inflate resolves each required ID in a fixed
 * order inside a labelled block. The first lookup that returns null jumps out with that ID still
 * held, and the code after the block turns it into an exception naming the resource. Five children
 * are included sub-layouts: for each, its icon and title are looked up inside that child and
 * wrapped in a nested binding object before the next top-level view is searched. The constructor
 * only stores references and does no checking.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;
import com.brisavik.knsdk.ui.view.KNTextView;

/**
 * A view binding class for the layout file view_around_menu.xml.
 * <p>
 * This class contains all the fields needed to interact with the views in the layout file.
 * <p>
 * To get this class, invoke the {@link #inflate(LayoutInflater, ViewGroup)} method.
 */
public final class AroundMenuBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot; inflate casts the inflated root to ConstraintLayout, so a
   * layout with another root type fails there with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView aroundMenuBtn;

  @NonNull
  public final ConstraintLayout aroundMenuBtnLayout;

  /**
   * Nested binding for the included convenience item. Like the electric, food, oil and parking
   * fields, inflate builds it from that child's icon and title rather than looking it up as one
   * view.
   */
  @NonNull
  public final AroundMenuConvenienceBinding aroundMenuConvenience;

  @NonNull
  public final AroundMenuElectricBinding aroundMenuElectric;

  @NonNull
  public final AroundMenuFoodBinding aroundMenuFood;

  @NonNull
  public final View aroundMenuHLine;

  @NonNull
  public final ConstraintLayout aroundMenuList;

  @NonNull
  public final AroundMenuOilBinding aroundMenuOil;

  @NonNull
  public final AroundMenuParkingBinding aroundMenuParking;

  @NonNull
  public final View aroundMenuVLine;

  /**
   * Stores the references exactly as given; inflate is the path that checks each of them was found
   * in the layout.
   */
  public AroundMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aroundMenuBtn, @NonNull ConstraintLayout aroundMenuBtnLayout,
      @NonNull AroundMenuConvenienceBinding aroundMenuConvenience,
      @NonNull AroundMenuElectricBinding aroundMenuElectric,
      @NonNull AroundMenuFoodBinding aroundMenuFood, @NonNull View aroundMenuHLine,
      @NonNull ConstraintLayout aroundMenuList, @NonNull AroundMenuOilBinding aroundMenuOil,
      @NonNull AroundMenuParkingBinding aroundMenuParking, @NonNull View aroundMenuVLine) {
    this.rootView = rootView;
    this.aroundMenuBtn = aroundMenuBtn;
    this.aroundMenuBtnLayout = aroundMenuBtnLayout;
    this.aroundMenuConvenience = aroundMenuConvenience;
    this.aroundMenuElectric = aroundMenuElectric;
    this.aroundMenuFood = aroundMenuFood;
    this.aroundMenuHLine = aroundMenuHLine;
    this.aroundMenuList = aroundMenuList;
    this.aroundMenuOil = aroundMenuOil;
    this.aroundMenuParking = aroundMenuParking;
    this.aroundMenuVLine = aroundMenuVLine;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Same ConstraintLayout that inflate added to parent.
    return rootView;
  }

  /**
   * Inflates the layout and always attaches it to the given parent.
   */
  @NonNull
  public static AroundMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false so inflate returns the layout's own root rather than parent; that root
    // is what the lookups below search and what is later cast to ConstraintLayout, and addView
    // then attaches it.
    View root = inflater.inflate(R.layout.view_around_menu, parent, false);
    parent.addView(root);
    // Holds the ID currently being searched for, so after a break it names the view that was
    // missing.
    int id;
    // Any null lookup breaks out of this block to the error path after it; only reaching the
    // return inside means every required view exists.
    missingId: {
      id = R.id.around_menu_btn;
      // Lookups run in alphabetical order of ID, so only the first missing one is reported: if
      // around_menu_btn is found but around_menu_btn_layout is not, the break leaves id =
      // R.id.around_menu_btn_layout and the message names that ID alone.
      AppCompatImageView aroundMenuBtn = ViewBindings.findChildViewById(root, id);
      if (aroundMenuBtn == null) {
        break missingId;
      }

      id = R.id.around_menu_btn_layout;
      ConstraintLayout aroundMenuBtnLayout = ViewBindings.findChildViewById(root, id);
      if (aroundMenuBtnLayout == null) {
        break missingId;
      }

      id = R.id.around_menu_convenience;
      View aroundMenuConvenience = ViewBindings.findChildViewById(root, id);
      if (aroundMenuConvenience == null) {
        break missingId;
      }
      // Icon and title are searched only inside the convenience child, not the whole root, so a
      // match must come from within that included sub-layout.
      id = R.id.around_menu_convenience_icon;
      AppCompatImageView aroundMenuConvenienceIcon =
          ViewBindings.findChildViewById(aroundMenuConvenience, id);
      if (aroundMenuConvenienceIcon == null) {
        break missingId;
      }
      // Cast happens after the icon check; a convenience child whose root is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view exception.
      ConstraintLayout aroundMenuConvenienceRoot = (ConstraintLayout) aroundMenuConvenience;
      id = R.id.around_menu_convenience_title;
      KNTextView aroundMenuConvenienceTitle =
          ViewBindings.findChildViewById(aroundMenuConvenience, id);
      if (aroundMenuConvenienceTitle == null) {
        break missingId;
      }
      // The child's root is passed in both the first and third constructor positions, alongside
      // the icon and title found inside it.
      AroundMenuConvenienceBinding binding_aroundMenuConvenience = new AroundMenuConvenienceBinding(
          aroundMenuConvenienceRoot, aroundMenuConvenienceIcon, aroundMenuConvenienceRoot,
          aroundMenuConvenienceTitle);

      // Electric, food, oil and parking repeat the convenience steps: find the child under root,
      // find its icon and title inside it, cast it, then wrap all three in the matching nested
      // binding.
      id = R.id.around_menu_electric;
      View aroundMenuElectric = ViewBindings.findChildViewById(root, id);
      if (aroundMenuElectric == null) {
        break missingId;
      }
      id = R.id.around_menu_electric_icon;
      AppCompatImageView aroundMenuElectricIcon =
          ViewBindings.findChildViewById(aroundMenuElectric, id);
      if (aroundMenuElectricIcon == null) {
        break missingId;
      }
      ConstraintLayout aroundMenuElectricRoot = (ConstraintLayout) aroundMenuElectric;
      id = R.id.around_menu_electric_title;
      KNTextView aroundMenuElectricTitle = ViewBindings.findChildViewById(aroundMenuElectric, id);
      if (aroundMenuElectricTitle == null) {
        break missingId;
      }
      AroundMenuElectricBinding binding_aroundMenuElectric = new AroundMenuElectricBinding(
          aroundMenuElectricRoot, aroundMenuElectricIcon, aroundMenuElectricRoot,
          aroundMenuElectricTitle);

      id = R.id.around_menu_food;
      View aroundMenuFood = ViewBindings.findChildViewById(root, id);
      if (aroundMenuFood == null) {
        break missingId;
      }
      id = R.id.around_menu_food_icon;
      AppCompatImageView aroundMenuFoodIcon = ViewBindings.findChildViewById(aroundMenuFood, id);
      if (aroundMenuFoodIcon == null) {
        break missingId;
      }
      ConstraintLayout aroundMenuFoodRoot = (ConstraintLayout) aroundMenuFood;
      id = R.id.around_menu_food_title;
      KNTextView aroundMenuFoodTitle = ViewBindings.findChildViewById(aroundMenuFood, id);
      if (aroundMenuFoodTitle == null) {
        break missingId;
      }
      AroundMenuFoodBinding binding_aroundMenuFood = new AroundMenuFoodBinding(
          aroundMenuFoodRoot, aroundMenuFoodIcon, aroundMenuFoodRoot, aroundMenuFoodTitle);

      // Plain views with no nested binding, looked up directly under root.
      id = R.id.around_menu_h_line;
      View aroundMenuHLine = ViewBindings.findChildViewById(root, id);
      if (aroundMenuHLine == null) {
        break missingId;
      }

      id = R.id.around_menu_list;
      ConstraintLayout aroundMenuList = ViewBindings.findChildViewById(root, id);
      if (aroundMenuList == null) {
        break missingId;
      }

      id = R.id.around_menu_oil;
      View aroundMenuOil = ViewBindings.findChildViewById(root, id);
      if (aroundMenuOil == null) {
        break missingId;
      }
      id = R.id.around_menu_oil_icon;
      AppCompatImageView aroundMenuOilIcon = ViewBindings.findChildViewById(aroundMenuOil, id);
      if (aroundMenuOilIcon == null) {
        break missingId;
      }
      ConstraintLayout aroundMenuOilRoot = (ConstraintLayout) aroundMenuOil;
      id = R.id.around_menu_oil_title;
      KNTextView aroundMenuOilTitle = ViewBindings.findChildViewById(aroundMenuOil, id);
      if (aroundMenuOilTitle == null) {
        break missingId;
      }
      AroundMenuOilBinding binding_aroundMenuOil = new AroundMenuOilBinding(
          aroundMenuOilRoot, aroundMenuOilIcon, aroundMenuOilRoot, aroundMenuOilTitle);

      id = R.id.around_menu_parking;
      View aroundMenuParking = ViewBindings.findChildViewById(root, id);
      if (aroundMenuParking == null) {
        break missingId;
      }
      id = R.id.around_menu_parking_icon;
      AppCompatImageView aroundMenuParkingIcon =
          ViewBindings.findChildViewById(aroundMenuParking, id);
      if (aroundMenuParkingIcon == null) {
        break missingId;
      }
      ConstraintLayout aroundMenuParkingRoot = (ConstraintLayout) aroundMenuParking;
      id = R.id.around_menu_parking_title;
      KNTextView aroundMenuParkingTitle = ViewBindings.findChildViewById(aroundMenuParking, id);
      if (aroundMenuParkingTitle == null) {
        break missingId;
      }
      AroundMenuParkingBinding binding_aroundMenuParking = new AroundMenuParkingBinding(
          aroundMenuParkingRoot, aroundMenuParkingIcon, aroundMenuParkingRoot,
          aroundMenuParkingTitle);

      id = R.id.around_menu_v_line;
      View aroundMenuVLine = ViewBindings.findChildViewById(root, id);
      if (aroundMenuVLine == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; root is cast to match the
      // ConstraintLayout type of rootView.
      return new AroundMenuBinding((ConstraintLayout) root, aroundMenuBtn, aroundMenuBtnLayout,
          binding_aroundMenuConvenience, binding_aroundMenuElectric, binding_aroundMenuFood,
          aroundMenuHLine, aroundMenuList, binding_aroundMenuOil, binding_aroundMenuParking,
          aroundMenuVLine);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // shows the layout's ID rather than a number.
    String missingId = root.getResources().getResourceName(id);
    // Callers see any missing layout view as this NullPointerException thrown from inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
