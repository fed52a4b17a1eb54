/*
 * Binds the profile options dialog to its close button, its battery and notification option rows,
 * and two status text views. inflate creates the LinearLayout-rooted tree and always finishes in
 * bind. bind resolves the five views one by one and either returns a binding holding all of them
 * or throws.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class DialogProfileOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnProfileClose;

  @NonNull
  public final LinearLayout optProfileBattery;

  @NonNull
  public final LinearLayout optProfileNotification;

  @NonNull
  public final TextView txtProfileBatteryStatus;

  @NonNull
  public final TextView txtProfileNotifStatus;

  private DialogProfileOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnProfileClose, @NonNull LinearLayout optProfileBattery,
      @NonNull LinearLayout optProfileNotification, @NonNull TextView txtProfileBatteryStatus,
      @NonNull TextView txtProfileNotifStatus) {
    this.rootView = rootView;
    this.btnProfileClose = btnProfileClose;
    this.optProfileBattery = optProfileBattery;
    this.optProfileNotification = optProfileNotification;
    this.txtProfileBatteryStatus = txtProfileBatteryStatus;
    this.txtProfileNotifStatus = txtProfileNotifStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false but a real parent still lets the inflater build layout
    // params for the root from that parent. The next step decides whether to add it.
    View root = inflater.inflate(R.layout.dialog_profile_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileOptionsBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The labeled block gives failure a single exit: any null lookup breaks out past the return,
    // with id still set to the view just searched. When all five are found, the return leaves the
    // method and the throw is never reached.
    missingId: {
      id = R.id.btnProfileClose;
      Button btnProfileClose = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileClose == null) {
        break missingId;
      }

      id = R.id.optProfileBattery;
      LinearLayout optProfileBattery = ViewBindings.findChildViewById(rootView, id);
      if (optProfileBattery == null) {
        break missingId;
      }

      id = R.id.optProfileNotification;
      LinearLayout optProfileNotification = ViewBindings.findChildViewById(rootView, id);
      if (optProfileNotification == null) {
        break missingId;
      }

      id = R.id.txtProfileBatteryStatus;
      TextView txtProfileBatteryStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileBatteryStatus == null) {
        break missingId;
      }

      id = R.id.txtProfileNotifStatus;
      TextView txtProfileNotifStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileNotifStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so bind needs a view of that type as well as all five
      // child IDs.
      return new DialogProfileOptionsBinding((LinearLayout) rootView, btnProfileClose,
          optProfileBattery, optProfileNotification, txtProfileBatteryStatus,
          txtProfileNotifStatus);
    }
    // The name comes back in package:type/entry form, such as
    // com.zenlavex.app:id/btnProfileClose.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the NonNull contract on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
