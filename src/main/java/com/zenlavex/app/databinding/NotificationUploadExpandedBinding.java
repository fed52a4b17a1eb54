/*
 * Wraps the notification_upload_expanded layout, holding its root plus five text views and a
 * poster image. Inflating always passes through bind. bind looks up each child in a fixed order
 * and returns only when all six are found; otherwise it throws with the first missing id's name.
 * The root is cast to LinearLayout, so the layout must use one at its top.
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

public final class NotificationUploadExpandedBinding implements ViewBinding {
  /**
   * Root view exposed through getRoot; bind looks for all six children beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notifExpandedAudio;

  @NonNull
  public final TextView notifExpandedQuality;

  @NonNull
  public final TextView notifExpandedRating;

  @NonNull
  public final TextView notifExpandedStatus;

  @NonNull
  public final TextView notifExpandedTitle;

  @NonNull
  public final ImageView notifPoster;

  /**
   * Only bind calls this, so every public field is non-null once an instance exists.
   */
  private NotificationUploadExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifExpandedAudio, @NonNull TextView notifExpandedQuality,
      @NonNull TextView notifExpandedRating, @NonNull TextView notifExpandedStatus,
      @NonNull TextView notifExpandedTitle, @NonNull ImageView notifPoster) {
    this.rootView = rootView;
    this.notifExpandedAudio = notifExpandedAudio;
    this.notifExpandedQuality = notifExpandedQuality;
    this.notifExpandedRating = notifExpandedRating;
    this.notifExpandedStatus = notifExpandedStatus;
    this.notifExpandedTitle = notifExpandedTitle;
    this.notifPoster = notifPoster;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationUploadExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent; the caller decides where getRoot() goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationUploadExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root instead of the parent, keeping bind pointed at the
    // layout's own top view; the parent still provides layout params.
    View root = inflater.inflate(R.layout.notification_upload_expanded, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationUploadExpandedBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; on the first missing one, breaks out
    // with its id so the error can name it.
    int id;
    // Each failed lookup jumps past the return with id still set to that child's id. With
    // notifExpandedRating and notifPoster both gone, the error names notifExpandedRating, checked
    // third of six.
    missingId: {
      id = R.id.notifExpandedAudio;
      TextView notifExpandedAudio = ViewBindings.findChildViewById(rootView, id);
      if (notifExpandedAudio == null) {
        break missingId;
      }

      id = R.id.notifExpandedQuality;
      TextView notifExpandedQuality = ViewBindings.findChildViewById(rootView, id);
      if (notifExpandedQuality == null) {
        break missingId;
      }

      id = R.id.notifExpandedRating;
      TextView notifExpandedRating = ViewBindings.findChildViewById(rootView, id);
      if (notifExpandedRating == null) {
        break missingId;
      }

      id = R.id.notifExpandedStatus;
      TextView notifExpandedStatus = ViewBindings.findChildViewById(rootView, id);
      if (notifExpandedStatus == null) {
        break missingId;
      }

      id = R.id.notifExpandedTitle;
      TextView notifExpandedTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifExpandedTitle == null) {
        break missingId;
      }

      id = R.id.notifPoster;
      ImageView notifPoster = ViewBindings.findChildViewById(rootView, id);
      if (notifPoster == null) {
        break missingId;
      }

      // ClassCastException results if the root is not a LinearLayout, even with every child
      // present.
      return new NotificationUploadExpandedBinding((LinearLayout) rootView, notifExpandedAudio,
          notifExpandedQuality, notifExpandedRating, notifExpandedStatus, notifExpandedTitle,
          notifPoster);
    }
    // Reports the first id not found, e.g. "com.zenlavex.app:id/notifExpandedRating".
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so the failure reaches callers of either inflate overload without any
    // declaration.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
