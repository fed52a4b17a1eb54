/*
 * Wraps the notification_upload_collapsed layout, holding its root and four children: three text
 * views and a thumbnail image. Each inflate overload ends in bind. bind either fills every field
 * or throws naming the first id it could not find. The root must be a LinearLayout for the cast in
 * bind to succeed.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class NotificationUploadCollapsedBinding implements ViewBinding {
  /**
   * Returned by getRoot; the four child fields all come from searches under this view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notifCollapsedAudio;

  @NonNull
  public final TextView notifCollapsedQuality;

  @NonNull
  public final ImageView notifThumb;

  @NonNull
  public final TextView notifTitle;

  /**
   * Private, so instances exist only after bind has found all four children.
   */
  private NotificationUploadCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifCollapsedAudio, @NonNull TextView notifCollapsedQuality,
      @NonNull ImageView notifThumb, @NonNull TextView notifTitle) {
    this.rootView = rootView;
    this.notifCollapsedAudio = notifCollapsedAudio;
    this.notifCollapsedQuality = notifCollapsedQuality;
    this.notifThumb = notifThumb;
    this.notifTitle = notifTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationUploadCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationUploadCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, not the parent, so bind gets the right view;
    // attaching happens manually just after.
    View root = inflater.inflate(R.layout.notification_upload_collapsed, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, otherwise this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationUploadCollapsedBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; on the first missing one, breaks out
    // with its id so the error can name it.
    int id;
    // The order of checks decides the reported name: if notifThumb and notifTitle are both absent,
    // notifThumb is reported because it is checked third.
    missingId: {
      id = R.id.notifCollapsedAudio;
      TextView notifCollapsedAudio = ViewBindings.findChildViewById(rootView, id);
      if (notifCollapsedAudio == null) {
        break missingId;
      }

      id = R.id.notifCollapsedQuality;
      TextView notifCollapsedQuality = ViewBindings.findChildViewById(rootView, id);
      if (notifCollapsedQuality == null) {
        break missingId;
      }

      id = R.id.notifThumb;
      ImageView notifThumb = ViewBindings.findChildViewById(rootView, id);
      if (notifThumb == null) {
        break missingId;
      }

      id = R.id.notifTitle;
      TextView notifTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new NotificationUploadCollapsedBinding((LinearLayout) rootView, notifCollapsedAudio,
          notifCollapsedQuality, notifThumb, notifTitle);
    }
    // Turns the id into a readable name such as "com.zenlavex.app:id/notifThumb".
    String missingId = rootView.getResources().getResourceName(id);
    // Raised unchecked, so a layout missing a child fails at bind time rather than later at first
    // use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
