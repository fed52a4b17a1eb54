/*
 * Wraps the notification_admin_collapsed layout so callers can fill its six child views without
 * looking them up again. Both inflate overloads build the view tree and then hand it to bind. bind
 * finds each required child under the root and stores it in a final field, along with the root. If
 * any child is missing, bind throws instead of returning, so an instance always has every field
 * set. bind also casts the root to LinearLayout, so the layout must have one at its top.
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

public final class NotificationAdminCollapsedBinding implements ViewBinding {
  /**
   * Top of the inflated tree, kept private and handed out only through getRoot; children found by
   * bind all sit under it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notifAdminAudio;

  @NonNull
  public final LinearLayout notifAdminBadgeRow;

  @NonNull
  public final TextView notifAdminMessage;

  @NonNull
  public final TextView notifAdminQuality;

  @NonNull
  public final ImageView notifAdminThumb;

  @NonNull
  public final TextView notifAdminTitle;

  /**
   * Private, so every instance comes from bind after all six lookups have succeeded.
   */
  private NotificationAdminCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifAdminAudio, @NonNull LinearLayout notifAdminBadgeRow,
      @NonNull TextView notifAdminMessage, @NonNull TextView notifAdminQuality,
      @NonNull ImageView notifAdminThumb, @NonNull TextView notifAdminTitle) {
    this.rootView = rootView;
    this.notifAdminAudio = notifAdminAudio;
    this.notifAdminBadgeRow = notifAdminBadgeRow;
    this.notifAdminMessage = notifAdminMessage;
    this.notifAdminQuality = notifAdminQuality;
    this.notifAdminThumb = notifAdminThumb;
    this.notifAdminTitle = notifAdminTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationAdminCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the returned root stands alone until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationAdminCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes the inflater return the layout's own root rather than the parent,
    // which bind needs; the parent still supplies layout params, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.notification_admin_collapsed, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationAdminCollapsedBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; on the first missing one, breaks out
    // with its id so the error can name it.
    int id;
    // Code after this block runs only through a break, so id then holds the missing child's id.
    // Checks run in the order below, e.g. with notifAdminQuality and notifAdminTitle both absent,
    // the error names notifAdminQuality.
    missingId: {
      id = R.id.notifAdminAudio;
      TextView notifAdminAudio = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminAudio == null) {
        break missingId;
      }

      id = R.id.notifAdminBadgeRow;
      LinearLayout notifAdminBadgeRow = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminBadgeRow == null) {
        break missingId;
      }

      id = R.id.notifAdminMessage;
      TextView notifAdminMessage = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminMessage == null) {
        break missingId;
      }

      id = R.id.notifAdminQuality;
      TextView notifAdminQuality = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminQuality == null) {
        break missingId;
      }

      id = R.id.notifAdminThumb;
      ImageView notifAdminThumb = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminThumb == null) {
        break missingId;
      }

      id = R.id.notifAdminTitle;
      TextView notifAdminTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifAdminTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after all six
      // children were found.
      return new NotificationAdminCollapsedBinding((LinearLayout) rootView, notifAdminAudio,
          notifAdminBadgeRow, notifAdminMessage, notifAdminQuality, notifAdminThumb,
          notifAdminTitle);
    }
    // Gives the full name for the error, e.g. "com.zenlavex.app:id/notifAdminAudio".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to the resource name; it is unchecked, so callers
    // need no try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
