/*
 * Runs audio playback as a started service that intents control, and reports playback state to
 * other parts of the app. onStartCommand stores the intent's action and content details in fields,
 * and refreshState applies the stored action to the ExoPlayer built in onCreate. The notification
 * manager reads the title, text and thumbnail fields each time it is invalidated. Posting the
 * notification promotes the service to the foreground, and cancelling it stops the service. Audio
 * focus callbacks update currentAudioFocusState, which configurePlayerState combines with
 * playOnFocusGain to set play or pause and volume, while an optional one-second timer posts
 * playback progress on EventBus.
 */
package com.prinorel.core.services

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.IBinder

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.prinorel.core.R
import com.prinorel.core.models.other.UpdateEvent
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class PlayerService : Service() {

    companion object {
        /**
         * Keys for the extras that onStartCommand reads; the action and content type values are
         * fetched with get and cast, so callers must store PlayerAction and ContentType values
         * under them.
         */
        const val EXTRA_ACTION = "EXTRA_ACTION"
        const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"
        const val EXTRA_PODCAST_TITLE = "EXTRA_PODCAST_TITLE"
        const val EXTRA_PODCAST_DESC = "EXTRA_PODCAST_DESC"
        const val EXTRA_PODCAST_THUMB_URL = "EXTRA_PODCAST_THUMB_URL"
        const val EXTRA_SOURCE_URL = "EXTRA_SOURCE_URL"
        const val EXTRA_SEEK_TO_POSITION = "EXTRA_SEEK_TO_POSITION"
        /**
         * Read only when the intent carries no handled action; its boolean starts or stops the
         * progress timer.
         */
        const val EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES = "EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES"

        private const val PLAYER_CHANNEL_ID = "PLAYER_CHANNEL_ID"
        /**
         * The notification manager is given this id, and the same id is then passed to
         * startForeground.
         */
        private const val PLAYBACK_NOTIF_ID = 234

        /**
         * Values stored in currentAudioFocusState: configurePlayerState pauses on 0, ducks on 1,
         * and uses normal volume on anything else.
         */
        private const val AUDIO_NO_FOCUS_NO_DUCK = 0
        private const val AUDIO_NO_FOCUS_CAN_DUCK = 1
        private const val AUDIO_FOCUSED = 2

        /**
         * Volume multiplier used while ducking: 0.2 plays at one fifth of normal level.
         */
        const val VOLUME_DUCK = 0.2f
        const val VOLUME_NORMAL = 1.0f
    }

    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private var audioManager: AudioManager? = null

    private val disposables = CompositeDisposable()
    /**
     * Replaced on every Radio Play; the previous subscription is disposed first, so only one
     * stream updates the notification fields.
     */
    private var songObserver: DisposableObserver<List<RecentSong>>? = null
    /**
     * Handle for the progress timer; it is null when the timer is not running.
     */
    private var podcastProgressObserver: Disposable? = null
    private var playerNotifManager: PlayerNotificationManager? = null

    /**
     * Set by Play, and by a transient focus loss while playing; configurePlayerState clears it
     * once it resumes playback.
     */
    private var playOnFocusGain = false
    /**
     * -1 means no seek is pending; SeekTo stores a position and refreshState applies it and resets
     * this value.
     */
    private var seekToPosMillis = -1L
    /**
     * Starts at 0, which is AUDIO_NO_FOCUS_NO_DUCK, until a focus request or callback changes it.
     */
    private var currentAudioFocusState: Int = 0

    private var exoPlayer: SimpleExoPlayer? = null
    // Picasso keeps its targets weakly, so the thumbnail download's target is held here.
    private var thumbnailTarget: Target? = null
    /**
     * Read by the description adapter whenever the notification is rebuilt; filled from podcast
     * extras or from the first recent song.
     */
    var contentTitle: String? = null
    var contentText: String? = null
    var contentThumbnailUrl: String? = null
    private var contentType: ContentType? = null
    /**
     * The last action received; a restart without extras replays it through refreshState. A later
     * intent with no action sets it to null.
     */
    private var action: PlayerAction? = null
    private var sourceUri: Uri? = null

    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate")
        val context = this

        // playWhenReady starts true, so prepared media plays once buffered unless
        // configurePlayerState has set it false.
        val exoPlayerInstance = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build()
        exoPlayerInstance.playWhenReady = true
        exoPlayerInstance.addListener(this.playerEventListener)
        exoPlayer = exoPlayerInstance

        // The final true lets HTTP redirects cross between http and https; the nulls leave out a
        // transfer listener.
        dataSourceFactory = DefaultDataSourceFactory(context,
            null,
            DefaultHttpDataSourceFactory(Util.getUserAgent(context, "AudioPlayer"),
                null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
            )
        )

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val notificationListener = object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                // Call the service startForeground method once the notification has been started
                startForeground(notificationId, notification)
            }

            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                // Stopping the service leads to onDestroy, which releases the player and the audio
                // focus.
                stopSelf()
            }
        }
        playerNotifManager = PlayerNotificationManager.createWithNotificationChannel(context, PLAYER_CHANNEL_ID, R.string.player_channel_name, PLAYBACK_NOTIF_ID, object : PlayerNotificationManager.MediaDescriptionAdapter {
            override fun getCurrentContentTitle(player: Player): String {
                return contentTitle ?: "Unknown Title"
            }

            override fun createCurrentContentIntent(player: Player): PendingIntent {
                val activityIntent = Intent(baseContext, MainActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its
                // extras, each time the notification is built.
                return PendingIntent.getActivity(baseContext, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            override fun getCurrentContentText(player: Player): String {
                return contentText ?: ""
            }

            // The bundled default image is returned at once; when a thumbnail URL is set, Picasso
            // loads it in the background and the callback swaps it in later. A failed load keeps
            // the default.
            override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
                contentThumbnailUrl?.let {
                    Picasso.with(this@PlayerService).load(it).into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            bitmap?.let { callback.onBitmap(it) }
                        }
                        override fun onBitmapFailed(errorDrawable: Drawable?) {}
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    }.also { target -> thumbnailTarget = target })
                }
                return BitmapFactory.decodeResource(resources, StationManager.currentStationDefaultThumbnailRes)
            }
        }, notificationListener)

        playerNotifManager?.setSmallIcon(R.drawable.ic_notification)
        playerNotifManager?.setPlayer(exoPlayer)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")
        // A sticky restart can deliver no intent, or one without extras; the last stored action is
        // then applied again.
        val extras = intent?.extras ?: run {
            refreshState()
            return Service.START_STICKY
        }

        // Each intent with extras overwrites the stored action, even with null.
        action = extras.get(EXTRA_ACTION) as PlayerAction?
        Timber.d("onStartCommand, action: $action")

        // Any non-null action counts as handled unless the when below marks it otherwise. For
        // example, an intent carrying only EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES=true has a null
        // action, so it skips refreshState and starts the timer.
        var handledAction = action != null

        action?.run {
            when (this) {
                PlayerAction.Play -> {
                    Timber.d("PlayerAction.Play")
                    // The content type is updated only on Play; the other actions keep it for the
                    // state reports.
                    contentType = extras.get(EXTRA_CONTENT_TYPE) as ContentType?

                    (extras.get(EXTRA_SOURCE_URL) as String?)?.let {
                        // Without a URL extra, the previous sourceUri is kept and prepared again.
                        sourceUri = Uri.parse(it)
                    }

                    // handle various content types
                    when (contentType) {
                        ContentType.Radio -> {
                            // Radio metadata comes from the recent songs stream instead of the
                            // extras.
                            subscribeToSongsFetch()
                        }
                        ContentType.PodCast -> {
                            contentTitle = extras.getString(EXTRA_PODCAST_TITLE)
                            contentText = extras.getString(EXTRA_PODCAST_DESC)
                            contentThumbnailUrl = extras.getString(EXTRA_PODCAST_THUMB_URL)
                            // invalidate makes the notification read the new title, text and
                            // thumbnail.
                            playerNotifManager?.invalidate()
                        }
                        else -> {}
                    }
                }
                PlayerAction.Stop -> Timber.d("PlayerAction.Stop")
                PlayerAction.Pause -> Timber.d("PlayerAction.Pause")
                PlayerAction.Resume -> Timber.d("PlayerAction.Resume")
                PlayerAction.SeekTo -> {
                    Timber.d("PlayerAction.SeekTo")
                    // If the extra is missing this stores -1, and refreshState then skips the
                    // seek.
                    seekToPosMillis = extras.getLong(EXTRA_SEEK_TO_POSITION, -1)
                }
                else -> handledAction = false
            }
        }

        if (handledAction) {
            refreshState()
        } else {
            if (extras.containsKey(EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES)) {
                Timber.d("EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES")
                togglePodcastProgressUpdates(extras.getBoolean(EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES))
            }
        }

        return Service.START_STICKY
    }

    private fun refreshState() {
        // logic to refresh our state based on the action
        action?.run {
            when (this) {
                PlayerAction.Play -> {
                    // subscribe to play on focus gained
                    playOnFocusGain = true

                    // prepare the player with the source
                    exoPlayer?.prepare(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(sourceUri!!))

                    // try and get focus
                    tryToGetAudioFocus()
                    // If focus was granted, this plays at normal volume and clears
                    // playOnFocusGain. If it was denied, this pauses and leaves the flag set, so a
                    // later AUDIOFOCUS_GAIN callback starts playback.
                    configurePlayerState()
                }
                PlayerAction.Pause -> {
                    exoPlayer?.playWhenReady = false
                    // Cleared so that the end of a transient focus loss does not undo the pause.
                    playOnFocusGain = false
                    // The Paused state is reported directly here, as well as through the player
                    // listener.
                    PlayerStateService.updateState(PlayerState(contentType, PlayerState.State.Paused))
                }
                PlayerAction.Stop -> {
                    exoPlayer?.playWhenReady = false
                    giveUpAudioFocus()
                    playOnFocusGain = false
                    // stopSelf ends in onDestroy, which releases the player.
                    stopSelf()
                }
                PlayerAction.Resume -> {
                    exoPlayer?.playWhenReady = true
                }
                PlayerAction.SeekTo -> {
                    // Any value of 0 or more is a pending seek; 0 seeks to the start.
                    if (seekToPosMillis > -1) {
                        exoPlayer?.seekTo(seekToPosMillis)
                        seekToPosMillis = -1
                    }
                }
            }
        }
    }

    private fun subscribeToSongsFetch() {
        songObserver?.dispose()
        songObserver = RecentSongsService.observerState(object : DisposableObserver<List<RecentSong>>() {
            override fun onComplete() {}

            override fun onNext(songs: List<RecentSong>) {
                // An empty list leaves the previous metadata in place.
                if (songs.isEmpty()) return

                // The first song in the list is shown as the current one.
                songs[0].run {
                    contentTitle = title
                    contentText = artist
                    contentThumbnailUrl = thumbnail
                    playerNotifManager?.invalidate()
                }
            }

            override fun onError(e: Throwable) {
                // RxJava ends the subscription after onError, so metadata stops updating until the
                // next Radio Play.
                e.printStackTrace()
            }
        })
    }

    private fun togglePodcastProgressUpdates(enableUpdates: Boolean) {
        if (enableUpdates) {
            // Disposing first means that enabling twice still leaves a single timer.
            podcastProgressObserver?.dispose()
            // Emits every second after a one-second delay, on the io scheduler, and is observed on
            // the main thread, where the player is read; position and duration are in ExoPlayer's
            // milliseconds.
            podcastProgressObserver = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    exoPlayer?.apply {
                        EventBus.getDefault().post(UpdateEvent(currentPosition, duration))
                    }
                })
        } else {
            // Disabling when no timer is running does nothing.
            podcastProgressObserver?.let {
                if (!it.isDisposed) it.dispose()
                podcastProgressObserver = null
            }
        }
    }

    /**
     * Returning null makes this a started-only service that cannot be bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // The player is detached from the notification before it is released.
        playerNotifManager?.apply {
            setPlayer(null)
            invalidate()
        }
        exoPlayer?.release()
        exoPlayer = null
        // Also reached without a Stop action, for example when the notification is dismissed.
        giveUpAudioFocus()
        disposables.dispose()
        songObserver?.dispose()
        togglePodcastProgressUpdates(false)
        // Reports Idle with no content type, so observers see that nothing is loaded.
        PlayerStateService.updateState(PlayerState(null, PlayerState.State.Idle))
        super.onDestroy()
    }

    private fun tryToGetAudioFocus() {
        // This uses the stream-based focus request with AUDIOFOCUS_GAIN, which asks for focus of
        // unbounded length.
        val result = audioManager?.requestAudioFocus(mOnAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )

        // A missing AudioManager gives a null result, which counts as no focus.
        currentAudioFocusState = if (result != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AUDIO_FOCUSED
        } else {
            AUDIO_NO_FOCUS_NO_DUCK
        }
    }

    private fun giveUpAudioFocus() {
        // The stored state is reset only when the system grants the abandonment.
        if (audioManager?.abandonAudioFocus(mOnAudioFocusChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
        }
    }

    /**
     * Reconfigures ExoPlayer according to the current audio focus state: pauses it without focus,
     * ducks or restores its volume otherwise, and resumes it if playOnFocusGain is set.
     */
    private fun configurePlayerState() {
        // For example, in the duck state the volume becomes 0.2, and if playOnFocusGain is set,
        // playback resumes at that lower level.
        when (currentAudioFocusState) {
            AUDIO_NO_FOCUS_NO_DUCK -> {
                exoPlayer?.playWhenReady = false
                return
            }
            AUDIO_NO_FOCUS_CAN_DUCK -> exoPlayer?.volume = VOLUME_DUCK
            else -> exoPlayer?.volume = VOLUME_NORMAL
        }

        // If playback was requested while focus was missing, resume it now
        if (playOnFocusGain) {
            exoPlayer?.playWhenReady = true
            playOnFocusGain = false
        }
    }

    /**
     * Maps ExoPlayer states to PlayerState reports; READY is split by playWhenReady and also
     * carries sourceUri as podCastUri.
     */
    private val playerEventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> PlayerStateService.updateState(PlayerState(contentType, PlayerState.State.Idle))
                Player.STATE_ENDED -> PlayerStateService.updateState(PlayerState(contentType, PlayerState.State.Stopped))
                Player.STATE_BUFFERING -> PlayerStateService.updateState(PlayerState(contentType, PlayerState.State.Loading))
                Player.STATE_READY -> PlayerStateService.updateState(PlayerState(contentType,
                                                                                 if (playWhenReady) PlayerState.State.Playing else PlayerState.State.Paused,
                                                                                 podCastUri = sourceUri
                    )
                )
            }
        }
    }

    /**
     * Each change updates the stored focus state and then reapplies it to the player through
     * configurePlayerState.
     */
    private val mOnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> currentAudioFocusState = AUDIO_FOCUSED
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                currentAudioFocusState = AUDIO_NO_FOCUS_CAN_DUCK
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the audio focus because we will
                // be getting it back shortly
                currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
                // This records whether playback was running, so the next focus gain resumes only
                // in that case.
                playOnFocusGain = exoPlayer?.playWhenReady ?: false
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback
                currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
            }
        }

        // Update the player state based on the change
        exoPlayer?.run { configurePlayerState() }
    }
}
