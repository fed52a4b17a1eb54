/*
 * Binds the eight views of the custom_inline_player_controls layout under a FrameLayout root:
 * rewind, forward and fullscreen buttons, a badge text, and four views identified by media3 UI
 * library ids. The inflate overloads create the tree and call bind, which looks up each id in
 * declaration order and returns a holder only once all eight are present. Unlike
 * CustomDetailsPlayerControlsBinding it has no audio-track or subtitle buttons and binds
 * txtPlayerBadge where that class binds a watermark.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class CustomInlinePlayerControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnForward10;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnRewind10;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  /**
   * App-defined TextView found last, after the four media3 lookups, so its absence is reported
   * only when all earlier views exist.
   */
  @NonNull
  public final TextView txtPlayerBadge;

  /**
   * Private; reached only from bind after every lookup returned non-null.
   */
  private CustomInlinePlayerControlsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnForward10, @NonNull ImageButton btnFullscreen,
      @NonNull ImageButton btnRewind10, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull TextView txtPlayerBadge) {
    this.rootView = rootView;
    this.btnForward10 = btnForward10;
    this.btnFullscreen = btnFullscreen;
    this.btnRewind10 = btnRewind10;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.txtPlayerBadge = txtPlayerBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomInlinePlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and takes no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomInlinePlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes layout params here; attachment happens solely through
    // addView below.
    View root = inflater.inflate(R.layout.custom_inline_player_controls, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since parent is dereferenced
      // here.
      parent.addView(root);
    }
    // bind runs after attaching, so a missing id throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static CustomInlinePlayerControlsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnForward10;
      ImageButton btnForward10 = ViewBindings.findChildViewById(rootView, id);
      if (btnForward10 == null) {
        break missingId;
      }

      id = R.id.btnFullscreen;
      ImageButton btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btnRewind10;
      ImageButton btnRewind10 = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind10 == null) {
        break missingId;
      }

      // Media3 library id; the view must carry exo_duration itself, and a missing one is reported
      // by that library id name.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.txtPlayerBadge;
      TextView txtPlayerBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerBadge == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated or passed root is not a FrameLayout.
      return new CustomInlinePlayerControlsBinding((FrameLayout) rootView, btnForward10,
          btnFullscreen, btnRewind10, exoDuration, exoPlayPause, exoPosition, exoProgress,
          txtPlayerBadge);
    }
    // Reports the full resource name, e.g. "com.zenlavex.app:id/txtPlayerBadge".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
