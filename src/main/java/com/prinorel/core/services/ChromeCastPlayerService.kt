/*
 * Connects the app's player to a Cast receiver through one shared instance, which on first access
 * builds a ChromeCastManager from the cast model's app id and registers itself as its callback.
 * Local play actions go through handleLocalAction, which either reloads the receiver or toggles
 * its playing state. When the manager asks for media, getStreamMediaInfo builds a live stream for
 * the current radio station or a buffered stream for the podcast given to setPodCastToCast.
 * Receiver state changes become PlayerState updates on PlayerStateService. Setting a podcast
 * forces the next Play to reload, and building media info records which content type is being
 * cast.
 */
package com.prinorel.core.services

import android.net.Uri
import android.text.TextUtils

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.common.images.WebImage
import com.norlazo.utils.AppModelHelper
import com.prinorel.chromecast.ChromeCastPlayerCallback
import com.prinorel.chromecast.helpers.ChromeCastManager
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireContentAgnosticAction

import org.json.JSONObject

import timber.log.Timber

object ChromeCastPlayerService : ChromeCastPlayerCallback {

    /**
     * Stays null when the app model has no cast configuration, so isSupported is false and every
     * call guarded by it does nothing.
     */
    var chromeCastManager: ChromeCastManager? = null
    /**
     * Written by getStreamMediaInfo to match the stream it builds, reset to Null when the session
     * ends, and copied into every PlayerState this object publishes.
     */
    private var currentPlayingContent: ContentType = ContentType.Null
    /**
     * One-shot flag: setPodCastToCast raises it and the first reloadRequired call clears it.
     */
    private var forceReload: Boolean = false
    private var podcastToCast: Podcast? = null

    /**
     * False when no manager exists; otherwise the manager's own isEnabled answer.
     */
    fun isSupported() = chromeCastManager?.isEnabled() ?: false
    fun getCurrentPlayingContent() = currentPlayingContent
    fun setCurrentPlayingContent(currentContent: ContentType) {
        currentPlayingContent = currentContent
    }

    /**
     * Runs once, on first access; if init or setCallback returns null, the ?. chain leaves
     * chromeCastManager null.
     */
    init {
        AppModelHelper.getChromeCastModel()?.let {
            chromeCastManager =
                ChromeCastManager.getInstance().init(SyteTorSkinsApp.applicationContext(), it.appId)?.setCallback(this)
        }
    }

    fun handleLocalAction(action: PlayerAction) {
        if (!isSupported()) return
        when (action) {
            // Example: while radio is cast, setPodCastToCast is called; the first Play reloads so
            // the receiver fetches the podcast, and the next Play only toggles.
            PlayerAction.Play -> {
                if (reloadRequired()) {
                    chromeCastManager?.reloadIfEnabled()
                } else {
                    chromeCastManager?.togglePlayingState()
                }
            }
            // All three share the same toggle call, so which action was requested is not passed
            // on; any other action is ignored.
            PlayerAction.Stop, PlayerAction.Resume, PlayerAction.Pause -> {
                chromeCastManager?.togglePlayingState()
            }
            else -> {
            }
        }
    }

    /**
     * Not gated by isSupported and does not clear forceReload, so a later Play may still reload.
     */
    fun stopAndReload() {
        chromeCastManager?.reloadIfEnabled()
    }

    /**
     * Invoked by the manager when it loads media; a null podcastToCast selects radio, otherwise
     * the podcast.
     */
    override fun getStreamMediaInfo(): MediaInfo {
        val mediaInfo: MediaInfo
        if (podcastToCast == null) {
            currentPlayingContent = ContentType.Radio
            val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
            // If the cast model or station lookup gives null, the metadata stays empty but the
            // stream is still built from the station's URL.
            AppModelHelper.getChromeCastModel()?.getStation(StationManager.currentStation.stationInd)
                ?.let {
                    metaData.putString(MediaMetadata.KEY_TITLE, it.title)
                    metaData.putString(MediaMetadata.KEY_ARTIST, it.subTitle)
                    metaData.addImage(getTrackImage(it.imageURL))

                    // The extra receiver info is sent only when the resource flag is set, as a
                    // JSON string under a custom key.
                    if (SyteTorSkinsApp.applicationContext().resources.getBoolean(R.bool.uses_custom_chromecast_receiver))
                        metaData.putString(
                            "sytetor.customReceiverInfo",
                            getCustomReceiverInfo().toString()
                        )
                }
            // Radio is marked as a live stream, while the podcast branch below uses a buffered
            // stream.
            mediaInfo = MediaInfo.Builder(AppModelHelper.getRadioStreamUrl(StationManager.currentStation.stationInd))
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(metaData)
                .build()
        } else {
            currentPlayingContent = ContentType.PodCast
            val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
            metaData.putString(MediaMetadata.KEY_TITLE, podcastToCast?.title)
            metaData.putString(MediaMetadata.KEY_ARTIST, podcastToCast?.desc)

            AppModelHelper.getChromeCastModel()?.getStation(StationManager.currentStation.stationInd)
                ?.let {
                    // Prefers the podcast thumbnail and falls back to the station image; no image
                    // is added when the station lookup fails.
                    metaData.addImage(getTrackImage(podcastToCast?.thumbnailUrl ?: it.imageURL))
                }

            mediaInfo = MediaInfo.Builder(podcastToCast?.streamUrl)
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metaData)
                .build()
        }
        return mediaInfo
    }

    /**
     * Tells a custom receiver how to read the recent-songs feed: each item element gives a title,
     * a description as subtitle, and an image from the url attribute of media:thumbnail.
     */
    private fun getCustomReceiverInfo(): JSONObject {
        val customReceiverInfo = JSONObject()
        customReceiverInfo.put(
            "feedURL",
            AppModelHelper.getRecentSongsFeedUrl(StationManager.currentStation.stationInd)
        )
        customReceiverInfo.put("parentElementName", "item")
        customReceiverInfo.put("titleElementName", "title")
        customReceiverInfo.put("subtitleElementName", "description")
        customReceiverInfo.put("imageURLElementName", "media:thumbnail")
        customReceiverInfo.put("imageURLAttrName", "url")
        return customReceiverInfo
    }

    override fun chromeCastStateChange(playbackState: Int) {
        Timber.d("chromeCastStateChange playbackState: %s", playbackStateToString(playbackState))
        when (playbackState) {
            // If PlayerStateService still reports Playing, a Stop action tagged with this class's
            // name is fired to the app first; Idle is then published in every case.
            MediaStatus.PLAYER_STATE_IDLE -> {
                if (PlayerStateService.getValue()?.state == State.Playing) {
                    PlayerAction.Stop
                        .apply {
                            tag = this@ChromeCastPlayerService::class.java.simpleName
                        }.also {
                            fireContentAgnosticAction(it)
                        }
                }
                PlayerStateService.updateState(
                    PlayerState(
                        contentType = currentPlayingContent,
                        state = State.Idle,
                        viaChromeCast = true
                    )
                )
            }
            MediaStatus.PLAYER_STATE_PLAYING -> {
                PlayerStateService.updateState(
                    PlayerState(
                        contentType = currentPlayingContent,
                        state = State.Playing,
                        viaChromeCast = true
                    )
                )
            }
            MediaStatus.PLAYER_STATE_PAUSED -> {
                PlayerStateService.updateState(
                    PlayerState(
                        contentType = currentPlayingContent,
                        state = State.Paused,
                        viaChromeCast = true
                    )
                )
            }
            // Buffering and loading both map to Loading; UNKNOWN and any other value publish
            // nothing.
            MediaStatus.PLAYER_STATE_BUFFERING,
            MediaStatus.PLAYER_STATE_LOADING -> {
                PlayerStateService.updateState(
                    PlayerState(
                        contentType = currentPlayingContent,
                        state = State.Loading,
                        viaChromeCast = true
                    )
                )
            }
        }
    }

    /**
     * Publishes Idle with viaChromeCast false so observers see playback is no longer on the
     * receiver.
     */
    override fun onSessionEnded() {
        currentPlayingContent = ContentType.Null
        PlayerStateService.updateState(
            PlayerState(
                contentType = currentPlayingContent,
                state = State.Idle,
                viaChromeCast = false
            )
        )
    }

    fun onActivityResumed() {
        if (isSupported()) chromeCastManager?.onActivityResumed()
    }

    fun onActivityPaused() {
        if (isSupported()) chromeCastManager?.onActivityPaused()
    }

    /**
     * Passing null returns casting to radio; either way the next Play reloads, even if the content
     * type is unchanged.
     */
    fun setPodCastToCast(podCastToCast: Podcast?) {
        podcastToCast = podCastToCast
        forceReload = true
    }

    /**
     * A non-empty URL is set as an encoded path without parsing a scheme; a null or empty one
     * falls back to a bundled drawable URI.
     */
    private fun getTrackImage(trackThumbUrl: String?): WebImage {
        return if (!TextUtils.isEmpty(trackThumbUrl))
            WebImage(Uri.Builder().encodedPath(trackThumbUrl).build())
        else WebImage(Uri.parse("android.resource://com.radioserver.solution_whcf/drawable/defaultcover1"))
    }

    /**
     * Used only for the debug log line in chromeCastStateChange.
     */
    private fun playbackStateToString(playbackState: Int): String {
        return when (playbackState) {
            MediaStatus.PLAYER_STATE_IDLE -> "PLAYER_STATE_IDLE"
            MediaStatus.PLAYER_STATE_PLAYING -> "PLAYER_STATE_PLAYING"
            MediaStatus.PLAYER_STATE_PAUSED -> "PLAYER_STATE_PAUSED"
            MediaStatus.PLAYER_STATE_BUFFERING -> "PLAYER_STATE_BUFFERING"
            MediaStatus.PLAYER_STATE_LOADING -> "PLAYER_STATE_LOADING"
            MediaStatus.PLAYER_STATE_UNKNOWN -> "PLAYER_STATE_UNKNOWN"
            else -> "UNKNOWN: $playbackState"
        }
    }

    // A reload is needed when a new podcast was set or the cast content type no longer matches.
    private fun reloadRequired(): Boolean {
        // Consumed on read, so only the first call after setPodCastToCast returns true from here.
        if (forceReload) {
            forceReload = false
            return true
        }
        // Examples: Radio with a podcast set gives true; PodCast with the podcast cleared gives
        // true; Null gives false, so Play toggles.
        return when (currentPlayingContent) {
            ContentType.Radio -> podcastToCast != null
            ContentType.PodCast -> podcastToCast == null
            ContentType.Null -> false
        }
    }
}
