/*
 * Builds ExoPlayer instances that stream a URI with a cookie and Referer header, and provides
 * seek, track-counting and formatting helpers plus audio and subtitle picker dialogs for a player
 * built here. Both factory methods set up an HTTP data source, renderers, buffering and audio
 * focus the same way, start with text tracks disabled, and differ only in timeouts, buffer sizes
 * and whether the MIME type is forced from the file extension. The dialogs read `currentTracks`
 * when opened and change selection only through `trackSelectionParameters`, so they have to run
 * after the player has reported its tracks.
 */
package com.zenlavex.app

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout

/**
 * Helper untuk membuat ExoPlayer dan menangani logika media seperti seek, track selection, dll.
 */
object PlayerHelper {

    /**
     * Ordered pairs of an AspectRatioFrameLayout resize constant and its display label, so a
     * caller can step through them by index; the first entry is the fit mode.
     */
    val RESIZE_MODES = listOf(
        AspectRatioFrameLayout.RESIZE_MODE_FIT               to "Fit",
        AspectRatioFrameLayout.RESIZE_MODE_FILL              to "Fill",
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM              to "Zoom"
    )

    /**
     * Playback speed multipliers in ascending order, with 1.0f as normal speed.
     */
    val SPEEDS = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

    /**
     * Membuat ExoPlayer dengan data source HTTP (cookie, referer) dan subtitle nonaktif secara default.
     */
    @OptIn(UnstableApi::class)
    fun createExoPlayer(
        context: Context,
        uri: Uri,
        cookies: String,
        userAgent: String,
        savedPos: Long,
        autoPlay: Boolean = true
    ): ExoPlayer {
        // The Cookie header is added only when the cookie string is non-empty, while a Referer
        // from WorkerRouter is always sent.
        val requestProperties = mutableMapOf<String, String>().apply {
            if (cookies.isNotEmpty()) put("Cookie", cookies)
            put("Referer", WorkerRouter.getReferer(context))
        }

        // Cross-protocol redirects are allowed so an http to https hop (or the reverse) is
        // followed instead of failing, and connects and reads each give up after 25 seconds.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(requestProperties)
            .setConnectTimeoutMs(25_000)
            .setReadTimeoutMs(25_000)

        // Wrapping the HTTP factory in DefaultDataSource sends http(s) URIs through the configured
        // headers and still lets file and content URIs load.
        val mediaSourceFactory = DefaultMediaSourceFactory(context).setDataSourceFactory(DefaultDataSource.Factory(context, dataSourceFactory))
        // Extension decoders are preferred over platform ones, and decoder fallback lets ExoPlayer
        // try the next decoder when one fails to initialise.
        val renderersFactory = DefaultRenderersFactory(context).setExtensionRendererMode(EXTENSION_RENDERER_MODE_PREFER).setEnableDecoderFallback(true)

        // Arguments are min buffer 15s, max buffer 50s, 2.5s buffered before first playback and 5s
        // buffered before resuming after a rebuffer.
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(15_000, 50_000, 2_500, 5_000).build()
        val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()

        return ExoPlayer.Builder(context, renderersFactory).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build().apply {
            // Passing true makes the player request and react to audio focus itself.
            setAudioAttributes(audioAttributes, true)
            // Subtitles start disabled as a track type; showSubtitleDialog has to clear this flag
            // again before a text track can show.
            trackSelectionParameters = trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            setMediaItem(MediaItem.fromUri(uri))
            // Saved positions of 5 seconds or less start from the beginning, so 4000 is ignored
            // and 12000 seeks to 12s; the seek comes before prepare so loading starts at that
            // point.
            if (savedPos > 5_000L) seekTo(savedPos)
            prepare()
            // With autoPlay false the player is prepared but stays paused.
            playWhenReady = autoPlay
        }
    }

    /**
     * Fallback ExoPlayer dengan timeout dan buffer lebih besar serta MIME type eksplisit dari ekstensi file.
     */
    @OptIn(UnstableApi::class)
    fun createExoPlayerFallback(
        context: Context, uri: Uri, cookies: String, userAgent: String, savedPos: Long, fileName: String = "", autoPlay: Boolean = true
    ): ExoPlayer {
        val requestProperties = mutableMapOf<String, String>().apply {
            if (cookies.isNotEmpty()) put("Cookie", cookies)
            put("Referer", WorkerRouter.getReferer(context))
        }

        // Same headers as createExoPlayer, but connect and read timeouts are 30 seconds instead of
        // 25.
        val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true).setDefaultRequestProperties(requestProperties).setConnectTimeoutMs(30_000).setReadTimeoutMs(30_000)
        val mediaSourceFactory = DefaultMediaSourceFactory(context).setDataSourceFactory(DefaultDataSource.Factory(context, dataSourceFactory))
        val renderersFactory = DefaultRenderersFactory(context).setExtensionRendererMode(EXTENSION_RENDERER_MODE_PREFER).setEnableDecoderFallback(true)
        // Larger buffers than the primary player: 20s minimum, 60s maximum, 3s to start and 6s
        // after a rebuffer.
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(20_000, 60_000, 3_000, 6_000).build()
        val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()

        // Detect MIME by fileName extension
        val detectedName = fileName.ifBlank { uri.lastPathSegment ?: "" }.lowercase()
        // The name is lowercased first, so "Movie.MKV" maps to Matroska; an empty name or any
        // unmatched extension falls back to MP4.
        val mime = when {
            detectedName.endsWith(".mkv")             -> MimeTypes.VIDEO_MATROSKA // ✅ Explicit MKV support
            detectedName.endsWith(".webm")            -> MimeTypes.VIDEO_WEBM
            detectedName.endsWith(".ts") || detectedName.endsWith(".m2ts") -> MimeTypes.VIDEO_MP2T
            detectedName.endsWith(".flv")             -> MimeTypes.VIDEO_FLV
            else                              -> MimeTypes.VIDEO_MP4
        }
        // Setting the MIME type explicitly stops the media source factory from guessing the
        // container from the URI.
        val overriddenMediaItem = MediaItem.Builder().setUri(uri).setMimeType(mime).build()

        return ExoPlayer.Builder(context, renderersFactory).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build().apply {
            setAudioAttributes(audioAttributes, true)
            trackSelectionParameters = trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            setMediaItem(overriddenMediaItem)
            if (savedPos > 5_000L) seekTo(savedPos)
            prepare()
            playWhenReady = autoPlay
        }
    }

    /**
     * Clamps to the duration only when it is known and positive; otherwise only the lower bound
     * applies, e.g. at 10s with deltaSec -15 the target becomes 0.
     */
    fun seekBySeconds(exo: ExoPlayer?, deltaSec: Long, hudTextView: TextView, uiHandler: Handler, hideRunnable: Runnable) {
        val e = exo ?: return
        val dur = e.duration
        val cur = e.currentPosition + deltaSec * 1000L
        e.seekTo(if (dur > 0L) cur.coerceIn(0L, dur) else cur.coerceAtLeast(0L))
        // A negative delta prints its own minus sign, giving "⏪ -10s", while positive ones get an
        // explicit plus.
        hudTextView.text = if (deltaSec < 0) "⏪ ${deltaSec}s" else "⏩ +${deltaSec}s"
        hudTextView.visibility = View.VISIBLE
        // The pending hide is removed before it is reposted, so repeated taps keep the HUD visible
        // for 750ms after the last tap.
        uiHandler.removeCallbacks(hideRunnable)
        uiHandler.postDelayed(hideRunnable, 750L)
    }

    fun countAudioTracks(tracks: Tracks): Int {
        // Counts individual tracks, not groups: two audio groups holding 2 and 1 tracks give 3.
        return tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.sumOf { it.length }
    }
    
    /**
     * A disabled text type returns false even if a text group still reports itself as selected.
     */
    fun isSubtitleActive(exo: ExoPlayer?, tracks: Tracks): Boolean {
        val e = exo ?: return false
        if (e.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)) return false
        return tracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
    }

    fun formatLanguage(lang: String?): String {
        // "und" is the undetermined language code and is shown as "Unknown", as are null and blank
        // values.
        if (lang.isNullOrBlank() || lang == "und") return "Unknown"
        return try {
            // A tag such as "en" becomes "English" in the device's default locale; a tag Java does
            // not recognise gives a blank name and falls back to the raw tag uppercased.
            val locale = java.util.Locale.forLanguageTag(lang)
            val displayName = locale.displayLanguage
            displayName.replaceFirstChar { it.uppercase() }.ifBlank { lang.uppercase() }
        } catch (e: Exception) {
            lang.uppercase()
        }
    }

    fun formatCodec(mime: String?): String {
        // Input is lowercased before comparison, so a MIME value in mixed case still matches the
        // lowercase MimeTypes constants.
        return when (mime?.lowercase()) {
            MimeTypes.AUDIO_AC3 -> "AC-3"
            MimeTypes.AUDIO_E_AC3 -> "E-AC-3"
            MimeTypes.AUDIO_E_AC3_JOC -> "E-AC-3"
            MimeTypes.AUDIO_TRUEHD -> "TrueHD"
            MimeTypes.AUDIO_DTS, MimeTypes.AUDIO_DTS_HD -> "DTS"
            MimeTypes.AUDIO_AAC -> "AAC"
            MimeTypes.AUDIO_MPEG -> "MP3"
            MimeTypes.AUDIO_FLAC -> "FLAC"
            MimeTypes.AUDIO_OPUS -> "Opus"
            MimeTypes.AUDIO_VORBIS -> "Vorbis"
            else -> mime?.substringAfterLast("/")?.uppercase() ?: ""
        }
    }

    fun showAudioTrackDialog(context: Context, exo: ExoPlayer?, onSelected: () -> Unit = {}) {
        val e = exo ?: return
        val tracks = e.currentTracks
        // labels and groupIndices grow together, so the dialog's `which` indexes both lists and
        // maps a row back to its (group, track) pair.
        val labels = ArrayList<String>()
        val groupIndices = ArrayList<Pair<Int, Int>>()
        // Stays 0 when no audio track is currently selected, so the first row is checked.
        var checkedItemIndex = 0

        tracks.groups.forEachIndexed { gIdx, group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (tIdx in 0 until group.length) {
                    val fmt = group.getTrackFormat(tIdx)
                    val lang = formatLanguage(fmt.language)
                    val name = fmt.label ?: ""
                    val channels = when (fmt.channelCount) {
                        1 -> "Mono"; 2 -> "Stereo"; 6 -> "5.1"; 8 -> "7.1"
                        else -> if (fmt.channelCount > 0) "${fmt.channelCount}ch" else ""
                    }
                    val bitrate = if (fmt.bitrate > 0) " • ${fmt.bitrate / 1000}kbps" else ""
                    val codec = formatCodec(fmt.sampleMimeType)

                    val label = buildString {
                        // The number comes from groupIndices.size before this track is added,
                        // giving a running count across all audio groups that starts at 1.
                        append("Track ${groupIndices.size + 1}: ")
                        // The track label is left out when it is empty or repeats the language
                        // name.
                        if (name.isNotEmpty() && !name.equals(lang, ignoreCase = true)) append("$name - ")
                        append(lang)
                        val details = listOfNotNull(codec.ifEmpty { null }, channels.ifEmpty { null }).joinToString(" • ")
                        // Gives labels such as "Track 1: English (AAC • Stereo • 128kbps)".
                        if (details.isNotEmpty() || bitrate.isNotEmpty()) append(" ($details$bitrate)")
                        if (group.isTrackSelected(tIdx)) {
                            checkedItemIndex = groupIndices.size
                            append(" ✓")
                        }
                    }
                    labels.add(label)
                    groupIndices.add(Pair(gIdx, tIdx))
                }
            }
        }

        if (groupIndices.isEmpty()) {
            Toast.makeText(context, "No audio tracks detected yet", Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(context, R.style.AudioTrackDialog)
            .setTitle("Select Audio Track")
            .setSingleChoiceItems(labels.toTypedArray(), checkedItemIndex) { dialog, which ->
                val (gIdx, tIdx) = groupIndices[which]
                // Tracks are read again at click time, and getOrNull skips the override if the
                // group list has shrunk since the dialog opened.
                val targetGroup = e.currentTracks.groups.getOrNull(gIdx)
                if (targetGroup != null) {
                    // The callback runs before the new override is applied.
                    onSelected()
                    // setOverrideForType replaces any earlier audio override rather than adding a
                    // second one.
                    e.trackSelectionParameters = e.trackSelectionParameters.buildUpon()
                        .setOverrideForType(TrackSelectionOverride(targetGroup.mediaTrackGroup, tIdx)).build()
                }
                dialog.dismiss()
                // Cutting at " (" leaves only the number, name and language of the chosen row.
                Toast.makeText(context, "Audio: ${labels[which].substringBefore(" (")}", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun showSubtitleDialog(context: Context, exo: ExoPlayer?, onLabelUpdate: (Boolean) -> Unit) {
        val e = exo ?: return
        val tracks = e.currentTracks
        // Row 0 is "Off", paired with a null entry so both lists stay aligned with the dialog
        // rows.
        val labels = mutableListOf("Off (Disabled)")
        val groupIndices = mutableListOf<Pair<Int, Int>?>(null)
        var checkedItemIndex = 0

        // When text is disabled, no subtitle row gets a check mark, so checkedItemIndex stays on
        // "Off".
        val isTextDisabled = e.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)

        tracks.groups.forEachIndexed { gIdx, group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (tIdx in 0 until group.length) {
                    val fmt = group.getTrackFormat(tIdx)
                    val lang = formatLanguage(fmt.language)
                    val name = fmt.label ?: ""

                    val label = buildString {
                        // The leading null entry makes groupIndices.size start at 1, so the first
                        // subtitle is labelled "Subtitle 1".
                        append("Subtitle ${groupIndices.size}: ")
                        if (name.isNotEmpty() && !name.equals(lang, ignoreCase = true)) append("$name - ")
                        append(lang)
                        if (!isTextDisabled && group.isTrackSelected(tIdx)) {
                            checkedItemIndex = groupIndices.size
                            append(" ✓")
                        }
                    }
                    labels.add(label)
                    groupIndices.add(Pair(gIdx, tIdx))
                }
            }
        }

        // A size of 1 means only the "Off" placeholder exists.
        if (groupIndices.size == 1) {
            Toast.makeText(context, "No subtitles found in this video", Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(context, R.style.AudioTrackDialog)
            .setTitle("Subtitles")
            .setSingleChoiceItems(labels.toTypedArray(), checkedItemIndex) { dialog, which ->
                val groupIdxPair = groupIndices[which]
                if (groupIdxPair == null) {
                    // Turning subtitles off disables the text type as a whole and leaves any
                    // override in place.
                    e.trackSelectionParameters = e.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
                    onLabelUpdate(false)
                } else {
                    val (gIdx, tIdx) = groupIdxPair
                    val targetGroup = e.currentTracks.groups.getOrNull(gIdx)
                    if (targetGroup != null) {
                        // Both steps are needed: an override alone shows nothing while the text
                        // type is still disabled, as the factory methods leave it.
                        e.trackSelectionParameters = e.trackSelectionParameters.buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            .setOverrideForType(TrackSelectionOverride(targetGroup.mediaTrackGroup, tIdx)).build()
                        // The callback is told true only when the chosen group still exists;
                        // otherwise the dialog just closes.
                        onLabelUpdate(true)
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
