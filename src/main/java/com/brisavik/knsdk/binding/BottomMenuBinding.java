/*
 * Inflates the bottom menu layout into a caller's parent and exposes its child views as public
 * final fields. The views include a dark-mode switch with its text, two volume groups (guide and
 * phone) that each have a seek bar and down/up images, and a middle horizontal scroller. The
 * static inflate method attaches the new root to the parent, looks up every required child by id
 * in a fixed order, and passes what it found to the constructor. After that, callers only read the
 * fields or getRoot; the binding holds no other state.
 */
package com.brisavik.knsdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brisavik.knsdk.R;

/**
 * Every field is final and set once in the constructor, so a binding keeps pointing at the views
 * of the single layout it was built from.
 */
public final class BottomMenuBinding implements ViewBinding {
  /**
   * Root of the inflated layout; inflate casts the inflated view to ConstraintLayout, so the
   * layout's top element has to be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bottomMenuBg;

  @NonNull
  public final SwitchCompat darkmodeSwitch;

  @NonNull
  public final ConstraintLayout darkmodeSwitchLayout;

  @NonNull
  public final TextView darkmodeText;

  @NonNull
  public final ConstraintLayout guideEndLayout;

  @NonNull
  public final RelativeLayout guideSndLayout;

  /**
   * Filled from the id bottom_menu_guide_snd_txt; phoneSndText likewise comes from
   * bottom_menu_phone_snd_txt.
   */
  @NonNull
  public final TextView guideSndText;

  @NonNull
  public final ImageView guideVolumDown;

  @NonNull
  public final ImageView guideVolumUp;

  /**
   * Filled from bottom_menu_guide_volum_volume_seek_bar; the guide and phone groups each pair one
   * seek bar with a down image and an up image.
   */
  @NonNull
  public final AppCompatSeekBar guideVolumeSeekBar;

  @NonNull
  public final ConstraintLayout mainLayer;

  @NonNull
  public final LinearLayout midCustom;

  @NonNull
  public final RelativeLayout midCustomLayout;

  @NonNull
  public final View midHLine1;

  @NonNull
  public final View midHLine2;

  /**
   * A HorizontalScrollView found under bottom_menu_mid_layout, separate from the vertical
   * ScrollView that inflate checks but does not store.
   */
  @NonNull
  public final HorizontalScrollView midLayout;

  @NonNull
  public final RelativeLayout phoneSndLayout;

  @NonNull
  public final TextView phoneSndText;

  @NonNull
  public final ImageView phoneVolumDown;

  @NonNull
  public final ImageView phoneVolumUp;

  @NonNull
  public final AppCompatSeekBar phoneVolumeSeekBar;

  public BottomMenuBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomMenuBg,
      @NonNull SwitchCompat darkmodeSwitch, @NonNull ConstraintLayout darkmodeSwitchLayout,
      @NonNull TextView darkmodeText, @NonNull ConstraintLayout guideEndLayout,
      @NonNull RelativeLayout guideSndLayout, @NonNull TextView guideSndText,
      @NonNull ImageView guideVolumDown, @NonNull ImageView guideVolumUp,
      @NonNull AppCompatSeekBar guideVolumeSeekBar, @NonNull ConstraintLayout mainLayer,
      @NonNull LinearLayout midCustom, @NonNull RelativeLayout midCustomLayout,
      @NonNull View midHLine1, @NonNull View midHLine2, @NonNull HorizontalScrollView midLayout,
      @NonNull RelativeLayout phoneSndLayout, @NonNull TextView phoneSndText,
      @NonNull ImageView phoneVolumDown, @NonNull ImageView phoneVolumUp,
      @NonNull AppCompatSeekBar phoneVolumeSeekBar) {
    this.rootView = rootView;
    this.bottomMenuBg = bottomMenuBg;
    this.darkmodeSwitch = darkmodeSwitch;
    this.darkmodeSwitchLayout = darkmodeSwitchLayout;
    this.darkmodeText = darkmodeText;
    this.guideEndLayout = guideEndLayout;
    this.guideSndLayout = guideSndLayout;
    this.guideSndText = guideSndText;
    this.guideVolumDown = guideVolumDown;
    this.guideVolumUp = guideVolumUp;
    this.guideVolumeSeekBar = guideVolumeSeekBar;
    this.mainLayer = mainLayer;
    this.midCustom = midCustom;
    this.midCustomLayout = midCustomLayout;
    this.midHLine1 = midHLine1;
    this.midHLine2 = midHLine2;
    this.midLayout = midLayout;
    this.phoneSndLayout = phoneSndLayout;
    this.phoneSndText = phoneSndText;
    this.phoneVolumDown = phoneVolumDown;
    this.phoneVolumUp = phoneVolumUp;
    this.phoneVolumeSeekBar = phoneVolumeSeekBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the ConstraintLayout passed to the constructor, which inflate has already added to
    // the parent.
    return rootView;
  }

  @NonNull
  public static BottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // With attachToRoot false, the call returns the layout's own root rather than the parent, and
    // the root is not yet a child of parent.
    View rootView = inflater.inflate(R.layout.view_bottom_menu, parent, false);
    // The root is added before any lookup, so if a child is missing, the exception below is thrown
    // with the root already inside parent.
    parent.addView(rootView);
    // Look up each required child; break out with the id of the first one missing.
    int id;
    missingId: {
      // Each step writes the id being sought into id before the lookup, so when a check breaks
      // out, id still names the view that was not found.
      id = R.id.bottom_menu_bg;
      View bottomMenuBg = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuBg == null) {
        break missingId;
      }

      id = R.id.bottom_menu_darkmode_layout;
      // This RelativeLayout, the guide end TextView and the main ScrollView are looked up only to
      // require that they exist; the constructor has no parameter for them, but a layout without
      // one still fails inflate.
      RelativeLayout bottomMenuDarkmodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuDarkmodeLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_darkmode_switch;
      SwitchCompat darkmodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkmodeSwitch == null) {
        break missingId;
      }

      id = R.id.bottom_menu_darkmode_switch_layout;
      ConstraintLayout darkmodeSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkmodeSwitchLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_darkmode_text;
      TextView darkmodeText = ViewBindings.findChildViewById(rootView, id);
      if (darkmodeText == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_end;
      TextView bottomMenuGuideEnd = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuGuideEnd == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_end_layout;
      ConstraintLayout guideEndLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideEndLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_snd_layout;
      RelativeLayout guideSndLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideSndLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_snd_txt;
      TextView guideSndText = ViewBindings.findChildViewById(rootView, id);
      if (guideSndText == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_volum_down;
      ImageView guideVolumDown = ViewBindings.findChildViewById(rootView, id);
      if (guideVolumDown == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_volum_up;
      ImageView guideVolumUp = ViewBindings.findChildViewById(rootView, id);
      if (guideVolumUp == null) {
        break missingId;
      }

      id = R.id.bottom_menu_guide_volum_volume_seek_bar;
      AppCompatSeekBar guideVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (guideVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.bottom_menu_main_layer;
      ConstraintLayout mainLayer = ViewBindings.findChildViewById(rootView, id);
      if (mainLayer == null) {
        break missingId;
      }

      id = R.id.bottom_menu_main_scroll;
      // A vertical ScrollView, unlike midLayout further down, which is horizontal.
      ScrollView bottomMenuMainScroll = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuMainScroll == null) {
        break missingId;
      }

      id = R.id.bottom_menu_mid_custom;
      LinearLayout midCustom = ViewBindings.findChildViewById(rootView, id);
      if (midCustom == null) {
        break missingId;
      }

      id = R.id.bottom_menu_mid_custom_layout;
      RelativeLayout midCustomLayout = ViewBindings.findChildViewById(rootView, id);
      if (midCustomLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_mid_h_line_1;
      View midHLine1 = ViewBindings.findChildViewById(rootView, id);
      if (midHLine1 == null) {
        break missingId;
      }

      id = R.id.bottom_menu_mid_h_line_2;
      View midHLine2 = ViewBindings.findChildViewById(rootView, id);
      if (midHLine2 == null) {
        break missingId;
      }

      id = R.id.bottom_menu_mid_layout;
      HorizontalScrollView midLayout = ViewBindings.findChildViewById(rootView, id);
      if (midLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_phone_snd_layout;
      RelativeLayout phoneSndLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneSndLayout == null) {
        break missingId;
      }

      id = R.id.bottom_menu_phone_snd_txt;
      TextView phoneSndText = ViewBindings.findChildViewById(rootView, id);
      if (phoneSndText == null) {
        break missingId;
      }

      id = R.id.bottom_menu_phone_volum_down;
      ImageView phoneVolumDown = ViewBindings.findChildViewById(rootView, id);
      if (phoneVolumDown == null) {
        break missingId;
      }

      id = R.id.bottom_menu_phone_volum_up;
      ImageView phoneVolumUp = ViewBindings.findChildViewById(rootView, id);
      if (phoneVolumUp == null) {
        break missingId;
      }

      id = R.id.bottom_menu_phone_volume_seek_bar;
      AppCompatSeekBar phoneVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (phoneVolumeSeekBar == null) {
        break missingId;
      }

      // Reached only if all twenty-four lookups succeeded; twenty-one of the found views go to the
      // constructor along with the root. The cast to ConstraintLayout runs only at this point.
      return new BottomMenuBinding((ConstraintLayout) rootView, bottomMenuBg, darkmodeSwitch,
          darkmodeSwitchLayout, darkmodeText, guideEndLayout, guideSndLayout, guideSndText,
          guideVolumDown, guideVolumUp, guideVolumeSeekBar, mainLayer, midCustom, midCustomLayout,
          midHLine1, midHLine2, midLayout, phoneSndLayout, phoneSndText, phoneVolumDown,
          phoneVolumUp, phoneVolumeSeekBar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so a missing dark-mode switch gives a message ending in
    // id/bottom_menu_darkmode_switch. Lookups stop at the first miss, so only the earliest missing
    // id is reported, even if later ones are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers are not forced to catch it; it leaves inflate and no
    // binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
