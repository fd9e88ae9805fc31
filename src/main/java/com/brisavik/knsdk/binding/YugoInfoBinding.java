/*
 * Inflates view_yugo_info, attaches it to the given parent and exposes its nine required child
 * views plus the ConstraintLayout root as final fields. inflate looks up each ID under the root,
 * in alphabetical order, inside a labelled block. The first null result breaks out with that ID
 * still in id, and the code after the block converts it to a resource name and throws. Every child
 * is looked up directly under the root; no nested bindings are built.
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
 * A view binding class for the layout file view_yugo_info.xml.
 * <p>
 * This class contains all the fields needed to interact with the views in the layout file.
 * <p>
 * To get this class, invoke the {@link #inflate(LayoutInflater, ViewGroup)} method.
 */
public final class YugoInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers need a cast for any subclass-specific method.
   */
  @NonNull
  public final View popupInfoYugoTalkbackLayout;

  /**
   * Typed KNTextView; if the layout puts a different view type under this ID, the assignment in
   * inflate throws ClassCastException.
   */
  @NonNull
  public final KNTextView yugoInfoBtnClose;

  @NonNull
  public final ConstraintLayout yugoInfoBtnConstraintLayout;

  @NonNull
  public final KNTextView yugoInfoDescription;

  @NonNull
  public final KNTextView yugoInfoEndTime;

  @NonNull
  public final AppCompatImageView yugoInfoIcon;

  @NonNull
  public final AppCompatImageView yugoInfoPoweredByLogo;

  @NonNull
  public final KNTextView yugoInfoStartTime;

  @NonNull
  public final KNTextView yugoInfoTitle;

  /**
   * Stores the references unchecked; inflate is what ensures none of them is null.
   */
  public YugoInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull View popupInfoYugoTalkbackLayout, @NonNull KNTextView yugoInfoBtnClose,
      @NonNull ConstraintLayout yugoInfoBtnConstraintLayout,
      @NonNull KNTextView yugoInfoDescription, @NonNull KNTextView yugoInfoEndTime,
      @NonNull AppCompatImageView yugoInfoIcon, @NonNull AppCompatImageView yugoInfoPoweredByLogo,
      @NonNull KNTextView yugoInfoStartTime, @NonNull KNTextView yugoInfoTitle) {
    this.rootView = rootView;
    this.popupInfoYugoTalkbackLayout = popupInfoYugoTalkbackLayout;
    this.yugoInfoBtnClose = yugoInfoBtnClose;
    this.yugoInfoBtnConstraintLayout = yugoInfoBtnConstraintLayout;
    this.yugoInfoDescription = yugoInfoDescription;
    this.yugoInfoEndTime = yugoInfoEndTime;
    this.yugoInfoIcon = yugoInfoIcon;
    this.yugoInfoPoweredByLogo = yugoInfoPoweredByLogo;
    this.yugoInfoStartTime = yugoInfoStartTime;
    this.yugoInfoTitle = yugoInfoTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and always attaches it to the given parent.
   */
  @NonNull
  public static YugoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false so the returned view is the layout root itself, which the lookups
    // search and which is cast to ConstraintLayout; addView attaches it afterwards.
    View root = inflater.inflate(R.layout.view_yugo_info, parent, false);
    parent.addView(root);
    int id;
    // Example: if every view up to yugo_info_end_time is found but yugo_info_icon is not, the
    // break leaves id = R.id.yugo_info_icon and the exception names that ID.
    missingId: {
      id = R.id.popup_info_yugo_talkback_layout;
      View popupInfoYugoTalkbackLayout = ViewBindings.findChildViewById(root, id);
      if (popupInfoYugoTalkbackLayout == null) {
        break missingId;
      }

      id = R.id.yugo_info_btn_close;
      KNTextView yugoInfoBtnClose = ViewBindings.findChildViewById(root, id);
      if (yugoInfoBtnClose == null) {
        break missingId;
      }

      id = R.id.yugo_info_btn_constraint_layout;
      ConstraintLayout yugoInfoBtnConstraintLayout = ViewBindings.findChildViewById(root, id);
      if (yugoInfoBtnConstraintLayout == null) {
        break missingId;
      }

      id = R.id.yugo_info_description;
      KNTextView yugoInfoDescription = ViewBindings.findChildViewById(root, id);
      if (yugoInfoDescription == null) {
        break missingId;
      }

      id = R.id.yugo_info_end_time;
      KNTextView yugoInfoEndTime = ViewBindings.findChildViewById(root, id);
      if (yugoInfoEndTime == null) {
        break missingId;
      }

      id = R.id.yugo_info_icon;
      AppCompatImageView yugoInfoIcon = ViewBindings.findChildViewById(root, id);
      if (yugoInfoIcon == null) {
        break missingId;
      }

      id = R.id.yugo_info_powered_by_logo;
      AppCompatImageView yugoInfoPoweredByLogo = ViewBindings.findChildViewById(root, id);
      if (yugoInfoPoweredByLogo == null) {
        break missingId;
      }

      id = R.id.yugo_info_start_time;
      KNTextView yugoInfoStartTime = ViewBindings.findChildViewById(root, id);
      if (yugoInfoStartTime == null) {
        break missingId;
      }

      id = R.id.yugo_info_title;
      KNTextView yugoInfoTitle = ViewBindings.findChildViewById(root, id);
      if (yugoInfoTitle == null) {
        break missingId;
      }

      // Reached only after all nine lookups return non-null.
      return new YugoInfoBinding((ConstraintLayout) root, popupInfoYugoTalkbackLayout,
          yugoInfoBtnClose, yugoInfoBtnConstraintLayout, yugoInfoDescription, yugoInfoEndTime,
          yugoInfoIcon, yugoInfoPoweredByLogo, yugoInfoStartTime, yugoInfoTitle);
    }
    // getResourceName yields the full package:type/entry name used in the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
