/*
 * Binds the notification setup dialog, whose root is a ScrollView, to its confirm and disable
 * buttons, two option rows and two radio buttons. inflate builds the view tree and hands it to
 * bind, which looks up all six views in a fixed order. bind builds the binding only when none of
 * them is absent. Callers reach the widgets through the public final fields and the root through
 * getRoot.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class DialogNotificationSetupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnNotifConfirm;

  @NonNull
  public final Button btnNotifDisable;

  @NonNull
  public final LinearLayout optAllUploads;

  @NonNull
  public final LinearLayout optTrendingOnly;

  @NonNull
  public final RadioButton radioAllUploads;

  @NonNull
  public final RadioButton radioTrendingOnly;

  private DialogNotificationSetupBinding(@NonNull ScrollView rootView,
      @NonNull Button btnNotifConfirm, @NonNull Button btnNotifDisable,
      @NonNull LinearLayout optAllUploads, @NonNull LinearLayout optTrendingOnly,
      @NonNull RadioButton radioAllUploads, @NonNull RadioButton radioTrendingOnly) {
    this.rootView = rootView;
    this.btnNotifConfirm = btnNotifConfirm;
    this.btnNotifDisable = btnNotifDisable;
    this.optAllUploads = optAllUploads;
    this.optTrendingOnly = optTrendingOnly;
    this.radioAllUploads = radioAllUploads;
    this.radioTrendingOnly = radioTrendingOnly;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotificationSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, so whatever adds it later
    // must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotificationSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching happens below only on request. A true flag
    // with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dialog_notification_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotificationSetupBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Checks run in field order, and each break skips the return below and lands on the throw. For
    // example, if optAllUploads and radioTrendingOnly are both missing, id is R.id.optAllUploads
    // at the break and only that name is reported.
    missingId: {
      id = R.id.btnNotifConfirm;
      Button btnNotifConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifConfirm == null) {
        break missingId;
      }

      id = R.id.btnNotifDisable;
      Button btnNotifDisable = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifDisable == null) {
        break missingId;
      }

      id = R.id.optAllUploads;
      LinearLayout optAllUploads = ViewBindings.findChildViewById(rootView, id);
      if (optAllUploads == null) {
        break missingId;
      }

      id = R.id.optTrendingOnly;
      LinearLayout optTrendingOnly = ViewBindings.findChildViewById(rootView, id);
      if (optTrendingOnly == null) {
        break missingId;
      }

      id = R.id.radioAllUploads;
      RadioButton radioAllUploads = ViewBindings.findChildViewById(rootView, id);
      if (radioAllUploads == null) {
        break missingId;
      }

      id = R.id.radioTrendingOnly;
      RadioButton radioTrendingOnly = ViewBindings.findChildViewById(rootView, id);
      if (radioTrendingOnly == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView. Binding any other kind of root that
      // holds these IDs throws ClassCastException here.
      return new DialogNotificationSetupBinding((ScrollView) rootView, btnNotifConfirm,
          btnNotifDisable, optAllUploads, optTrendingOnly, radioAllUploads, radioTrendingOnly);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
