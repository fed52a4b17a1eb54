/*
 * Binds the ten views of the custom_details_player_controls layout under a FrameLayout root: five
 * app image buttons, a watermark text, and four views whose ids come from the media3 UI library
 * rather than the app. inflate builds the tree and passes the root to bind, which checks each id
 * in declaration order and either returns a complete holder or throws naming the first absent id.
 * Because four ids are resolved through androidx.media3.ui.R, the layout must give those views the
 * library's id names for binding to succeed.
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

public final class CustomDetailsPlayerControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnAudioTrack;

  @NonNull
  public final ImageButton btnForward10;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnRewind10;

  @NonNull
  public final ImageButton btnSubtitles;

  /**
   * Found under the media3 id exo_duration, as are exoPlayPause, exoPosition and exoProgress, not
   * under an app id.
   */
  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  /**
   * A media3 DefaultTimeBar; a view with the exo_progress id of another type fails the typed
   * lookup with ClassCastException.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final TextView txtPlayerWatermark;

  /**
   * Private; bind is the only caller and passes views already checked for null.
   */
  private CustomDetailsPlayerControlsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnAudioTrack, @NonNull ImageButton btnForward10,
      @NonNull ImageButton btnFullscreen, @NonNull ImageButton btnRewind10,
      @NonNull ImageButton btnSubtitles, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull TextView txtPlayerWatermark) {
    this.rootView = rootView;
    this.btnAudioTrack = btnAudioTrack;
    this.btnForward10 = btnForward10;
    this.btnFullscreen = btnFullscreen;
    this.btnRewind10 = btnRewind10;
    this.btnSubtitles = btnSubtitles;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.txtPlayerWatermark = txtPlayerWatermark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDetailsPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is left detached and without container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDetailsPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to parent,
    // while addView below does the attaching.
    View root = inflater.inflate(R.layout.custom_details_player_controls, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDetailsPlayerControlsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnAudioTrack;
      ImageButton btnAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTrack == null) {
        break missingId;
      }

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

      id = R.id.btnSubtitles;
      ImageButton btnSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitles == null) {
        break missingId;
      }

      // The lookup switches to the media3 library's R class here; the id variable still tracks the
      // current lookup, so a missing exo view is reported by its library resource name.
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

      id = R.id.txtPlayerWatermark;
      TextView txtPlayerWatermark = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerWatermark == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a FrameLayout.
      return new CustomDetailsPlayerControlsBinding((FrameLayout) rootView, btnAudioTrack,
          btnForward10, btnFullscreen, btnRewind10, btnSubtitles, exoDuration, exoPlayPause,
          exoPosition, exoProgress, txtPlayerWatermark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with only exo_position missing, the first seven lookups pass and the message
    // ends in id/exo_position.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
