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

/**
 * A view binding class for the layout file view_map_camera_mode.xml.
 * <p>
 * This class contains all the fields needed to interact with the views in the layout file.
 * <p>
 * To get this class, invoke the {@link #inflate(LayoutInflater, ViewGroup)} method.
 */
public final class MapCameraModeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView mapCameraModeBtn;

  public MapCameraModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView mapCameraModeBtn) {
    this.rootView = rootView;
    this.mapCameraModeBtn = mapCameraModeBtn;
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
  public static MapCameraModeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflated with parent's layout params and then added to parent, so each call appends a new
    // copy and the caller need not attach it.
    View root = inflater.inflate(R.layout.view_map_camera_mode, parent, false);
    parent.addView(root);
    int id;
    missingId: {
      // This is the only required view. If it is absent, the block exits and the exception names
      // this id, with the root still attached to parent.
      id = R.id.map_camera_mode_btn;
      AppCompatImageView mapCameraModeBtn = ViewBindings.findChildViewById(root, id);
      if (mapCameraModeBtn == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout or this cast throws.
      return new MapCameraModeBinding((ConstraintLayout) root, mapCameraModeBtn);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
