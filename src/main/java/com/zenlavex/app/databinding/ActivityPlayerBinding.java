/*
 * Holds typed references to the nineteen views of the activity_player layout, whose root is a
 * FrameLayout, so callers reach them as fields instead of repeated lookups. Both inflate overloads
 * build the tree and pass its root to bind, and bind can also be called on a tree inflated
 * elsewhere. bind looks up each required id in a fixed order and constructs the holder only when
 * every lookup succeeds; the first absent view aborts with an exception. All fields are final and
 * set once in the private constructor, so one instance stays tied to one view tree.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The root that bind received, narrowed to FrameLayout by the cast in bind and returned
   * unchanged by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as LinearLayout, not a button widget, so only LinearLayout and View methods are
   * available on it without a cast; btnSubtitle is the same.
   */
  @NonNull
  public final LinearLayout btnAudioTrack;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnLock;

  @NonNull
  public final TextView btnResize;

  @NonNull
  public final TextView btnSpeed;

  @NonNull
  public final LinearLayout btnSubtitle;

  @NonNull
  public final ImageButton btnUnlockOverlay;

  @NonNull
  public final ProgressBar bufferingSpinner;

  @NonNull
  public final LinearLayout gestureHudCard;

  @NonNull
  public final ImageView imgGestureHud;

  @NonNull
  public final FrameLayout overlayLock;

  /**
   * The media3 PlayerView from the layout; nothing in this class attaches a player to it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressGestureHud;

  @NonNull
  public final LinearLayout topControls;

  @NonNull
  public final TextView txtAudioLabel;

  @NonNull
  public final TextView txtDoubleTapHud;

  @NonNull
  public final TextView txtGestureHud;

  @NonNull
  public final TextView txtSubtitleLabel;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so every instance comes from bind, which passes only views it has already checked for
   * null.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout btnAudioTrack,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnLock, @NonNull TextView btnResize,
      @NonNull TextView btnSpeed, @NonNull LinearLayout btnSubtitle,
      @NonNull ImageButton btnUnlockOverlay, @NonNull ProgressBar bufferingSpinner,
      @NonNull LinearLayout gestureHudCard, @NonNull ImageView imgGestureHud,
      @NonNull FrameLayout overlayLock, @NonNull PlayerView playerView,
      @NonNull ProgressBar progressGestureHud, @NonNull LinearLayout topControls,
      @NonNull TextView txtAudioLabel, @NonNull TextView txtDoubleTapHud,
      @NonNull TextView txtGestureHud, @NonNull TextView txtSubtitleLabel,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnAudioTrack = btnAudioTrack;
    this.btnBack = btnBack;
    this.btnLock = btnLock;
    this.btnResize = btnResize;
    this.btnSpeed = btnSpeed;
    this.btnSubtitle = btnSubtitle;
    this.btnUnlockOverlay = btnUnlockOverlay;
    this.bufferingSpinner = bufferingSpinner;
    this.gestureHudCard = gestureHudCard;
    this.imgGestureHud = imgGestureHud;
    this.overlayLock = overlayLock;
    this.playerView = playerView;
    this.progressGestureHud = progressGestureHud;
    this.topControls = topControls;
    this.txtAudioLabel = txtAudioLabel;
    this.txtDoubleTapHud = txtDoubleTapHud;
    this.txtGestureHud = txtGestureHud;
    this.txtSubtitleLabel = txtSubtitleLabel;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrows ViewBinding's View return type to FrameLayout, the same object passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, and the root
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params matching parent's
    // type, leaving the actual attachment to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true and dereferences parent, so that case requires a
      // non-null parent.
      parent.addView(root);
    }
    // bind runs after addView, so if an id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order and the first null wins: with btnBack and txtTitle both absent,
    // id stays R.id.btnBack and the message names btnBack.
    missingId: {
      id = R.id.btnAudioTrack;
      // findChildViewById searches the descendants of rootView and yields null when no view
      // carries the id, which the check below turns into a break.
      LinearLayout btnAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTrack == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnLock;
      ImageButton btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btnResize;
      TextView btnResize = ViewBindings.findChildViewById(rootView, id);
      if (btnResize == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btnSubtitle;
      LinearLayout btnSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitle == null) {
        break missingId;
      }

      id = R.id.btnUnlockOverlay;
      ImageButton btnUnlockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockOverlay == null) {
        break missingId;
      }

      id = R.id.bufferingSpinner;
      ProgressBar bufferingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (bufferingSpinner == null) {
        break missingId;
      }

      id = R.id.gestureHudCard;
      LinearLayout gestureHudCard = ViewBindings.findChildViewById(rootView, id);
      if (gestureHudCard == null) {
        break missingId;
      }

      id = R.id.imgGestureHud;
      ImageView imgGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (imgGestureHud == null) {
        break missingId;
      }

      id = R.id.overlayLock;
      FrameLayout overlayLock = ViewBindings.findChildViewById(rootView, id);
      if (overlayLock == null) {
        break missingId;
      }

      id = R.id.playerView;
      // If the view with this id is not a PlayerView, the assignment's implicit cast throws
      // ClassCastException instead of taking the break path.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressGestureHud;
      ProgressBar progressGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (progressGestureHud == null) {
        break missingId;
      }

      id = R.id.topControls;
      LinearLayout topControls = ViewBindings.findChildViewById(rootView, id);
      if (topControls == null) {
        break missingId;
      }

      id = R.id.txtAudioLabel;
      TextView txtAudioLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtAudioLabel == null) {
        break missingId;
      }

      id = R.id.txtDoubleTapHud;
      TextView txtDoubleTapHud = ViewBindings.findChildViewById(rootView, id);
      if (txtDoubleTapHud == null) {
        break missingId;
      }

      id = R.id.txtGestureHud;
      TextView txtGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (txtGestureHud == null) {
        break missingId;
      }

      id = R.id.txtSubtitleLabel;
      TextView txtSubtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitleLabel == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, even when every child
      // was found.
      return new ActivityPlayerBinding((FrameLayout) rootView, btnAudioTrack, btnBack, btnLock,
          btnResize, btnSpeed, btnSubtitle, btnUnlockOverlay, bufferingSpinner, gestureHudCard,
          imgGestureHud, overlayLock, playerView, progressGestureHud, topControls, txtAudioLabel,
          txtDoubleTapHud, txtGestureHud, txtSubtitleLabel, txtTitle);
    }
    // The full resource name, e.g. "com.zenlavex.app:id/txtTitle", names the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // The throw follows only a break, so callers get either a fully populated binding or this
    // exception, never a partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
