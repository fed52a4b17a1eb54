/*
 * Binds the battery optimization dialog layout to its allow and back buttons, which are kept in
 * final fields next to the LinearLayout root. Both inflate overloads end in bind. bind returns a
 * binding only when every required view is found, and otherwise throws with the name of the first
 * missing one.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class DialogBatteryOptimizationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBatteryAllow;

  @NonNull
  public final Button btnBatteryBack;

  private DialogBatteryOptimizationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBatteryAllow, @NonNull Button btnBatteryBack) {
    this.rootView = rootView;
    this.btnBatteryAllow = btnBatteryAllow;
    this.btnBatteryBack = btnBatteryBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBatteryOptimizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBatteryOptimizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the next step, so attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.dialog_battery_optimization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBatteryOptimizationBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the view that failed. If
    // both buttons are missing, the message names btnBatteryAllow because it is checked first.
    missingId: {
      id = R.id.btnBatteryAllow;
      Button btnBatteryAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnBatteryAllow == null) {
        break missingId;
      }

      id = R.id.btnBatteryBack;
      Button btnBatteryBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBatteryBack == null) {
        break missingId;
      }

      return new DialogBatteryOptimizationBinding((LinearLayout) rootView, btnBatteryAllow,
          btnBatteryBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
