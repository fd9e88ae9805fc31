/*
 * Holds a pair of ConstraintLayouts with no lookup logic; getRoot returns the first, and the
 * section info binding supplies the same layout for both.
 */
package com.brisavik.knsdk.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class SectionInfoFoldBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout rootView2;

  public SectionInfoFoldBinding(ConstraintLayout rootView, ConstraintLayout rootView2) {
    this.rootView = rootView;
    this.rootView2 = rootView2;
  }

  @Override
  public final View getRoot() {
    return rootView;
  }
}
