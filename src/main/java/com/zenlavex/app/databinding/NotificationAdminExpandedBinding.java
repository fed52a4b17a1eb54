/*
 * Wraps the notification_admin_expanded layout, the larger counterpart of the collapsed admin
 * view. It finds eight children: five text views, two LinearLayout rows and a poster image.
 * Inflating always ends in bind, which either returns a binding with every field filled or throws
 * naming the first missing id. The root is cast to LinearLayout, so the layout has to use one at
 * its top. Callers reach the tree through getRoot and each child through its public final field.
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

public final class NotificationAdminExpandedBinding implements ViewBinding {
  /**
   * Root of the expanded tree; bind searches beneath it for the eight children stored below.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notifAdminExpandedAudio;

  /**
   * Typed as LinearLayout rather than TextView, so a child under this id that is not a
   * LinearLayout fails the lookup's typed assignment.
   */
  @NonNull
  public final LinearLayout notifAdminExpandedAudioRow;

  @NonNull
  public final TextView notifAdminExpandedMessage;

  @NonNull
  public final TextView notifAdminExpandedQuality;

  /**
   * Also a LinearLayout container; like notifAdminExpandedAudioRow it is looked up separately from
   * the TextView it sits near.
   */
  @NonNull
  public final LinearLayout notifAdminExpandedQualityRow;

  @NonNull
  public final TextView notifAdminExpandedTitle;

  @NonNull
  public final ImageView notifAdminPoster;

  @NonNull
  public final TextView notifAdminStatus;

  /**
   * Reachable only from bind, so no field can be null when a caller sees the object.
   */
  private NotificationAdminExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifAdminExpandedAudio, @NonNull LinearLayout notifAdminExpandedAudioRow,
      @NonNull TextView notifAdminExpandedMessage, @NonNull TextView notifAdminExpandedQuality,
      @NonNull LinearLayout notifAdminExpandedQualityRow,
      @NonNull TextView notifAdminExpandedTitle, @NonNull ImageView notifAdminPoster,
      @NonNull TextView notifAdminStatus) {
    this.rootView = rootView;
    this.notifAdminExpandedAudio = notifAdminExpandedAudio;
    this.notifAdminExpandedAudioRow = notifAdminExpandedAudioRow;
    this.notifAdminExpandedMessage = notifAdminExpandedMessage;
    this.notifAdminExpandedQuality = notifAdminExpandedQuality;
    this.notifAdminExpandedQualityRow = notifAdminExpandedQualityRow;
    this.notifAdminExpandedTitle = notifAdminExpandedTitle;
    this.notifAdminPoster = notifAdminPoster;
    this.notifAdminStatus = notifAdminStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationAdminExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new root unattached; the caller must add getRoot() to a parent or use it
    // directly.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationAdminExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent in place of the layout root,
    // which bind and getRoot depend on. Attaching, if asked for, happens on the next line.
    View root = inflater.inflate(R.layout.notification_admin_expanded, parent, false);
    if (attachToParent) {
      // Requires a non-null parent here; a null parent with attachToParent true throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationAdminExpandedBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; on the first missing one, breaks out
    // with its id so the error can name it.
    int id;
    // Leaving this block early is the only way past it, so id is always set to a missing child's
    // id when the error code runs. The order below fixes which name appears. If
    // notifAdminExpandedTitle and notifAdminStatus are both missing, the error names
    // notifAdminExpandedTitle, since it is checked sixth and notifAdminStatus eighth.
    missingId: {
      id = R.id.notifAdminExpandedAudio;
      TextView notifAdminExpandedAudio = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminExpandedAudio == null) {
        break missingId;
      }

      id = R.id.notifAdminExpandedAudioRow;
      LinearLayout notifAdminExpandedAudioRow = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminExpandedAudioRow == null) {
        break missingId;
      }

      id = R.id.notifAdminExpandedMessage;
      TextView notifAdminExpandedMessage = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminExpandedMessage == null) {
        break missingId;
      }

      id = R.id.notifAdminExpandedQuality;
      TextView notifAdminExpandedQuality = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminExpandedQuality == null) {
        break missingId;
      }

      id = R.id.notifAdminExpandedQualityRow;
      LinearLayout notifAdminExpandedQualityRow = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminExpandedQualityRow == null) {
        break missingId;
      }

      id = R.id.notifAdminExpandedTitle;
      TextView notifAdminExpandedTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminExpandedTitle == null) {
        break missingId;
      }

      id = R.id.notifAdminPoster;
      ImageView notifAdminPoster = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminPoster == null) {
        break missingId;
      }

      id = R.id.notifAdminStatus;
      TextView notifAdminStatus = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminStatus == null) {
        break missingId;
      }

      // Casting to LinearLayout fails with ClassCastException for any other root type, regardless
      // of the children.
      return new NotificationAdminExpandedBinding((LinearLayout) rootView,
          notifAdminExpandedAudio, notifAdminExpandedAudioRow, notifAdminExpandedMessage,
          notifAdminExpandedQuality, notifAdminExpandedQualityRow, notifAdminExpandedTitle,
          notifAdminPoster, notifAdminStatus);
    }
    // Names the first missing id, e.g. "com.zenlavex.app:id/notifAdminPoster".
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates straight out of inflate as well as bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
