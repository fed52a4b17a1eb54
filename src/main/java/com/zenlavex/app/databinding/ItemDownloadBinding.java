/*
 * Binds a download row layout to its action and cancel buttons, a progress bar and three text
 * views for percent, status and title. Both inflate overloads produce the LinearLayout root and
 * end in bind. bind resolves the six views in order and returns a binding only when all are
 * present, otherwise throwing with the name of the first missing ID.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class ItemDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDlAction;

  @NonNull
  public final Button btnDlCancel;

  @NonNull
  public final TextView dlPercent;

  @NonNull
  public final ProgressBar dlProgress;

  @NonNull
  public final TextView dlStatus;

  @NonNull
  public final TextView dlTitle;

  private ItemDownloadBinding(@NonNull LinearLayout rootView, @NonNull Button btnDlAction,
      @NonNull Button btnDlCancel, @NonNull TextView dlPercent, @NonNull ProgressBar dlProgress,
      @NonNull TextView dlStatus, @NonNull TextView dlTitle) {
    this.rootView = rootView;
    this.btnDlAction = btnDlAction;
    this.btnDlCancel = btnDlCancel;
    this.dlPercent = dlPercent;
    this.dlProgress = dlProgress;
    this.dlStatus = dlStatus;
    this.dlTitle = dlTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: no parent, no attaching and no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that adding to the parent happens only through the flag below. A
    // true flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.item_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Order matters only for the report. If dlProgress and dlTitle are both missing, the search
    // stops at dlProgress, fourth of six, so the message names dlProgress and dlTitle is never
    // looked up.
    missingId: {
      id = R.id.btnDlAction;
      Button btnDlAction = ViewBindings.findChildViewById(rootView, id);
      if (btnDlAction == null) {
        break missingId;
      }

      id = R.id.btnDlCancel;
      Button btnDlCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDlCancel == null) {
        break missingId;
      }

      id = R.id.dlPercent;
      TextView dlPercent = ViewBindings.findChildViewById(rootView, id);
      if (dlPercent == null) {
        break missingId;
      }

      id = R.id.dlProgress;
      ProgressBar dlProgress = ViewBindings.findChildViewById(rootView, id);
      if (dlProgress == null) {
        break missingId;
      }

      id = R.id.dlStatus;
      TextView dlStatus = ViewBindings.findChildViewById(rootView, id);
      if (dlStatus == null) {
        break missingId;
      }

      id = R.id.dlTitle;
      TextView dlTitle = ViewBindings.findChildViewById(rootView, id);
      if (dlTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or a ClassCastException is
      // thrown.
      return new ItemDownloadBinding((LinearLayout) rootView, btnDlAction, btnDlCancel, dlPercent,
          dlProgress, dlStatus, dlTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
