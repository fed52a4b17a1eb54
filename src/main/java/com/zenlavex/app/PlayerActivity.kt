/*
 * Plays one video full screen through an ExoPlayer built by PlayerHelper, using the intent's URL
 * and its optional title, cookies and user agent, and resumes from a position kept in shared
 * preferences. onCreate must set videoKey before setupPlayer reads the saved position; the entry
 * is cleared when playback ends and rewritten on pause and destroy. On touch devices one listener
 * sends events first to pinch zoom, then to vertical swipes for brightness on the left half and
 * volume on the right half, and last to a tap detector. On TV, dispatchKeyEvent maps remote keys
 * instead. The isLocked flag is shared by all these paths and blocks most input while the lock
 * overlay shows.
 */
package com.zenlavex.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.zenlavex.app.databinding.ActivityPlayerBinding
import kotlin.math.abs

class PlayerActivity : AppCompatActivity() {
  private lateinit var binding: ActivityPlayerBinding
  private var player: ExoPlayer? = null
  private var pinchZoomController: FullscreenPinchZoomController? = null
  /**
   * Index into PlayerHelper.SPEEDS; the speed button moves to the next index before applying it,
   * wrapping to 0 after the last entry.
   */
  private var speedIndex = 1
  private var resizeModeIndex = 0
  private var isLocked = false
  private var videoKey = ""
  /**
   * Set on the first playback error, when one silent re-prepare is tried; cleared on STATE_READY
   * or by the audio track dialog's callback, so a second error before either shows a toast
   * instead.
   */
  private var isRecovering = false
  private var isTvDevice = false

  private val uiHandler = Handler(Looper.getMainLooper())
  /**
   * Shared with PlayerHelper.seekBySeconds and the pinch zoom controller so each can schedule
   * hiding the same HUD text; onDestroy removes it with all other pending callbacks.
   */
  private val hideDoubleTapHud = Runnable {
    binding.txtDoubleTapHud.visibility = View.GONE
  }
  /**
   * Window brightness override as a 0..1 fraction; each swipe starts from it and writes the new
   * value back to the window.
   */
  private var currentBrightness = 0.5f
  private lateinit var audioManager: AudioManager
  /**
   * Replaced in onCreate by the music stream maximum, forced to at least 1 so the volume percent
   * division and the swipe scaling never use zero.
   */
  private var maxVolume = 15

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // On TV the orientation is left alone and no touch gestures are installed.
    isTvDevice = DeviceUtils.isAndroidTv(this)
    if (!isTvDevice) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
    binding = ActivityPlayerBinding.inflate(layoutInflater)
    setContentView(binding.root)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // From API 28, video may draw into the display cutout along the short edges.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val attrs = window.attributes
      attrs.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
      window.attributes = attrs
    }

    hideSystemBars()
    audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
    currentBrightness = getInitialBrightness()

    val videoUrl = intent.getStringExtra("video_uri")
    // Without a usable URL the activity ends before videoKey and the player are set; savePosition
    // returns early while the player is null.
    if (videoUrl.isNullOrBlank()) {
      Toast.makeText(this, "Invalid video URL", Toast.LENGTH_SHORT).show()
      finish()
      return
    }

    val title = intent.getStringExtra("video_title") ?: "RajFlix Player"
    val cookies = intent.getStringExtra("video_cookies") ?: ""
    val userAgent =
      intent.getStringExtra("video_ua")
        ?: "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36"

    // Saved playback position is keyed by the video title
    videoKey = "pos_" + title.hashCode()
    // History is recorded before the player is built, so an entry exists even if playback later
    // fails.
    PlaybackHistoryStore.record(this, videoKey, title, videoUrl, cookies, userAgent)
    binding.txtTitle.text = title

    val uri = Uri.parse(videoUrl)
    setupPlayer(uri, cookies, userAgent)
    setupButtons()
    setupSwipeAndTapGestures()
  }

  private fun getInitialBrightness(): Float {
    val lp = window.attributes
    // A negative window value means no override is set, so the system setting (0..255) is read
    // instead: 128 gives about 0.50, and 5 gives about 0.02, raised to the 0.05 floor; a failed
    // read gives 0.5.
    if (lp.screenBrightness >= 0f) return lp.screenBrightness
    return (try {
      Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
    } catch (_: Exception) { 0.5f }).coerceIn(0.05f, 1f)
  }

  private fun hideSystemBars() {
    // Content lays out behind the bars, and hidden bars return only briefly after an edge swipe.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, binding.root).apply {
      hide(WindowInsetsCompat.Type.systemBars())
      systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
  }

  private fun seekBySeconds(seconds: Long) {
    PlayerHelper.seekBySeconds(player, seconds, binding.txtDoubleTapHud, uiHandler, hideDoubleTapHud)
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupSwipeAndTapGestures() {
    if (isTvDevice) return
    // Per-gesture state, captured on ACTION_DOWN and kept by the listener closure across the
    // following events.
    var startX = 0f
    var startY = 0f
    var startVol = 0
    var startBright = 0.5f
    var isDragging = false

    val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
      // Returning true on down lets the detector go on to report taps and double taps.
      override fun onDown(e: MotionEvent) = true
      override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (isLocked) return true
        if (binding.playerView.isControllerFullyVisible) binding.playerView.hideController()
        else binding.playerView.showController()
        return true
      }
      override fun onDoubleTap(e: MotionEvent): Boolean {
        if (isLocked) return true
        // The left half seeks back 10 s and the right half forward; on a 1920 px wide view a
        // double tap at x=900 is left of 960 and rewinds.
        val half = binding.playerView.width.coerceAtLeast(1) / 2f
        if (e.x < half) seekBySeconds(-10L) else seekBySeconds(10L)
        return true
      }
    })

    val pinchZoom = FullscreenPinchZoomController(
      this,
      binding.playerView,
      binding.txtDoubleTapHud,
      uiHandler,
      hideDoubleTapHud
    )
    pinchZoomController = pinchZoom

    binding.playerView.setOnTouchListener { view, event ->
      if (isLocked) return@setOnTouchListener false
      // Pinch zoom has first claim on each event; if it takes over mid-swipe, the swipe HUD is
      // hidden and the swipe ends.
      if (pinchZoom.onTouchEvent(event)) {
        if (isDragging) {
          binding.gestureHudCard.visibility = View.GONE
          isDragging = false
        }
        return@setOnTouchListener true
      }
      when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
          startX = event.x
          startY = event.y
          // Volume and brightness are read at touch-down, so each move applies the total offset
          // from there instead of adding steps.
          startVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
          startBright = currentBrightness
          isDragging = false
        }
        MotionEvent.ACTION_MOVE -> {
          val dy = startY - event.y
          val dx = abs(event.x - startX)
          // A swipe starts only after more than 28 px of vertical travel that also exceeds
          // horizontal travel; until then moves fall through to the tap detector.
          if (!isDragging && abs(dy) > 28f && abs(dy) > dx) isDragging = true
          if (isDragging) {
            // Travel over 70% of the view height is a full 0..1 change, and dragging upward is
            // positive: with height 1000, 350 px up gives 0.5, so brightness 0.4 becomes 0.9.
            val delta = (dy / (view.height.coerceAtLeast(1) * 0.7f))
            // The side is fixed by where the finger went down, not where it is now.
            if (startX < view.width / 2f) {
              currentBrightness = (startBright + delta).coerceIn(0.01f, 1f)
              val lp = window.attributes
              lp.screenBrightness = currentBrightness
              window.attributes = lp
              val pct = (currentBrightness * 100).toInt().coerceIn(1, 100)
              binding.imgGestureHud.setImageResource(R.drawable.ic_player_brightness)
              binding.txtGestureHud.text = "$pct%"
              binding.progressGestureHud.progress = pct
              binding.gestureHudCard.visibility = View.VISIBLE
            } else {
              // Truncates toward zero: with maxVolume 15 and delta 0.5 the change is 7, so volume
              // 5 becomes 12, shown as 12*100/15 = 80%. Flag 0 sets the volume without the system
              // volume UI.
              val change = (delta * maxVolume).toInt()
              val newVol = (startVol + change).coerceIn(0, maxVolume)
              audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
              val pct = (newVol * 100 / maxVolume).coerceIn(0, 100)
              binding.imgGestureHud.setImageResource(R.drawable.ic_player_volume)
              binding.txtGestureHud.text = "$pct%"
              binding.progressGestureHud.progress = pct
              binding.gestureHudCard.visibility = View.VISIBLE
            }
            return@setOnTouchListener true
          }
        }
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
          // Ending a swipe consumes the release, so it is not passed to the tap detector.
          if (isDragging) {
            binding.gestureHudCard.visibility = View.GONE
            isDragging = false
            return@setOnTouchListener true
          }
        }
      }
      // Taps and any event not consumed above go to the detector, and its result becomes the
      // listener's result.
      gestureDetector.onTouchEvent(event)
    }
  }

  private fun setupPlayer(uri: Uri, cookies: String, userAgent: String) {
    // Relies on videoKey already being set; a missing entry reads as 0, which is passed to
    // createExoPlayer as the saved position.
    val savedPositionMs = getSharedPreferences("rajflix_prefs", MODE_PRIVATE)
      .getLong(videoKey, 0L)
    val exoPlayer = PlayerHelper.createExoPlayer(this, uri, cookies, userAgent, savedPositionMs)
    binding.playerView.player = exoPlayer
    binding.playerView.useController = true
    binding.playerView.controllerShowTimeoutMs = 3500
    binding.playerView.controllerAutoShow = true
    // Top controls follow the controller's visibility only while unlocked; toggleScreenLock sets
    // them itself.
    binding.playerView.setControllerVisibilityListener(
      PlayerView.ControllerVisibilityListener { visibility ->
        if (!isLocked) {
          binding.topControls.visibility = visibility
        }
      }
    )

    exoPlayer.addListener(object : Player.Listener {
      override fun onPlaybackStateChanged(state: Int) {
        binding.bufferingSpinner.visibility =
          if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        when (state) {
          Player.STATE_READY -> {
            isRecovering = false
            updateAudioTrackButton(exoPlayer.currentTracks)
            updateSubtitleButton(exoPlayer.currentTracks)
          }
          Player.STATE_ENDED -> {
            // A finished video loses its saved entry, so the next open reads 0.
            getSharedPreferences("rajflix_prefs", MODE_PRIVATE)
              .edit()
              .remove(videoKey)
              .apply()
          }
        }
      }
      override fun onPlayerError(error: PlaybackException) {
        // First error: re-prepare, seek back to the last position and resume. isRecovering stays
        // set until STATE_READY, so a further error before then only shows a toast.
        if (!isRecovering) {
          isRecovering = true
          val position = exoPlayer.currentPosition.coerceAtLeast(0L)
          exoPlayer.prepare()
          exoPlayer.seekTo(position)
          exoPlayer.playWhenReady = true
        } else {
          Toast.makeText(
            this@PlayerActivity,
            "Playback error: ${error.localizedMessage ?: "Cannot play video"}",
            Toast.LENGTH_LONG
          ).show()
        }
      }
      override fun onTracksChanged(tracks: Tracks) {
        updateAudioTrackButton(tracks)
        updateSubtitleButton(tracks)
      }
    })
    player = exoPlayer
  }

  private fun setupButtons() {
    binding.playerView.findViewById<ImageButton>(R.id.btnRewind10)?.setOnClickListener {
      seekBySeconds(-10L)
      binding.playerView.showController()
    }
    binding.playerView.findViewById<ImageButton>(R.id.btnForward10)?.setOnClickListener {
      seekBySeconds(10L)
      binding.playerView.showController()
    }

    binding.btnAudioTrack.setOnClickListener {
      PlayerHelper.showAudioTrackDialog(this, player) { isRecovering = false }
    }
    binding.btnSubtitle.setOnClickListener {
      PlayerHelper.showSubtitleDialog(this, player) { enabled ->
        binding.txtSubtitleLabel.text = if (enabled) "Sub: On" else "Sub: Off"
      }
    }
    binding.btnResize.setOnClickListener {
      // Zoom is cleared before the mode changes; on TV no pinch controller exists and this call is
      // skipped.
      pinchZoomController?.reset()
      // Cycles through RESIZE_MODES, wrapping to index 0 after the last; each entry pairs a
      // PlayerView resize mode with its button label.
      resizeModeIndex = (resizeModeIndex + 1) % PlayerHelper.RESIZE_MODES.size
      val (mode, label) = PlayerHelper.RESIZE_MODES[resizeModeIndex]
      binding.playerView.resizeMode = mode
      binding.btnResize.text = label
    }
    binding.btnSpeed.setOnClickListener {
      speedIndex = (speedIndex + 1) % PlayerHelper.SPEEDS.size
      val speed = PlayerHelper.SPEEDS[speedIndex]
      player?.playbackParameters = PlaybackParameters(speed)
      binding.btnSpeed.text = "${speed}x"
    }
    binding.btnLock.setOnClickListener { toggleScreenLock() }
    binding.btnUnlockOverlay.setOnClickListener { if (isLocked) toggleScreenLock() }
    binding.btnBack.setOnClickListener { finish() }
  }

  private fun updateAudioTrackButton(tracks: Tracks) {
    val count = PlayerHelper.countAudioTracks(tracks)
    // The button is shown whatever the count; the count appears only above 1, so 3 tracks give
    // "Audio (3)".
    binding.btnAudioTrack.visibility = View.VISIBLE
    binding.txtAudioLabel.text = if (count > 1) "Audio ($count)" else "Audio"
  }

  private fun updateSubtitleButton(tracks: Tracks) {
    val active = PlayerHelper.isSubtitleActive(player, tracks)
    binding.txtSubtitleLabel.text = if (active) "Sub: On" else "Sub: Off"
  }

  private fun toggleScreenLock() {
    isLocked = !isLocked
    if (isLocked) {
      binding.topControls.visibility = View.GONE
      binding.overlayLock.visibility = View.VISIBLE
      // With the controller disabled, taps cannot bring it back; on TV focus moves to the unlock
      // button so the remote can reach it.
      binding.playerView.useController = false
      if (isTvDevice) binding.btnUnlockOverlay.requestFocus()
      Toast.makeText(this, "Screen Locked", Toast.LENGTH_SHORT).show()
    } else {
      binding.topControls.visibility = View.VISIBLE
      binding.overlayLock.visibility = View.GONE
      binding.playerView.useController = true
      binding.playerView.showController()
      Toast.makeText(this, "Screen Unlocked", Toast.LENGTH_SHORT).show()
    }
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    // Only key-down events are handled; key-ups and unmatched keys go to the default dispatch, and
    // returning true consumes the key.
    if (event.action == KeyEvent.ACTION_DOWN) {
      when (event.keyCode) {
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER -> {
          if (!isLocked && !binding.playerView.isControllerFullyVisible) {
            binding.playerView.showController()
            binding.playerView.findViewById<ImageButton>(androidx.media3.ui.R.id.exo_play_pause)
              ?.requestFocus()
            return true
          }
        }
        // Play and pause keys work even while locked, unlike the seek keys.
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
          player?.let { if (it.isPlaying) it.pause() else it.play() }
          binding.playerView.showController()
          return true
        }
        KeyEvent.KEYCODE_MEDIA_PLAY -> {
          player?.play()
          binding.playerView.showController()
          return true
        }
        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
          player?.pause()
          binding.playerView.showController()
          return true
        }
        KeyEvent.KEYCODE_MEDIA_REWIND -> {
          if (!isLocked) seekBySeconds(-10L)
          return true
        }
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
          if (!isLocked) seekBySeconds(10L)
          return true
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
          // Left and right seek only while the controller is hidden; when it shows, they fall
          // through so focus can move between its buttons.
          if (!isLocked && !binding.playerView.isControllerFullyVisible) {
            seekBySeconds(-10L)
            return true
          }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
          if (!isLocked && !binding.playerView.isControllerFullyVisible) {
            seekBySeconds(10L)
            return true
          }
        }
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_DOWN -> {
          if (!isLocked && !binding.playerView.isControllerFullyVisible) {
            binding.playerView.showController()
            return true
          }
        }
      }
    }
    return super.dispatchKeyEvent(event)
  }

  private fun savePosition() {
    val p = player ?: return
    val pos = p.currentPosition
    // Positions of 5 s or less are not saved, so an earlier saved position stays. An empty
    // videoKey means onCreate finished before a URL was accepted. A video played to its end
    // keeps the position that STATE_ENDED cleared.
    if (pos > 5000 && videoKey.isNotEmpty() && p.playbackState != Player.STATE_ENDED) {
      getSharedPreferences("rajflix_prefs", MODE_PRIVATE)
        .edit().putLong(videoKey, pos).apply()
    }
  }

  /**
   * The position is saved on every pause, before the player is paused.
   */
  override fun onPause() { super.onPause(); savePosition(); player?.pause() }

  override fun onDestroy() {
    // Pending HUD hides are dropped first so none runs on a destroyed activity; the position is
    // saved while the player still exists, then the player is released and cleared.
    uiHandler.removeCallbacksAndMessages(null)
    savePosition()
    super.onDestroy()
    player?.release()
    player = null
  }
}
