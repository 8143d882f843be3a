/*
 * Exposes the radio to media-browsing clients through a media session: a caller that passes the
 * package check gets a browsable root listing one or two playable station items, and any other
 * caller gets an empty root. Session callbacks turn transport commands into radio actions. Two
 * subscriptions, one to the recent-songs stream and one to the player-state stream, keep the
 * session's metadata and playback state current. They share one CompositeDisposable, which is
 * cleared before each re-subscription, on stop and on destroy. A receiver registered in onCreate
 * and removed in onDestroy tracks car connection status, which is only used in log text.
 */
package com.prinorel.core.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;

import com.norlazo.utils.AppModelHelper;
import com.prinorel.core.models.view_models.PlayerState;
import com.prinorel.core.models.view_models.RecentSong;
import com.prinorel.core.ui.MainActivity;
import com.prinorel.core.utils.CarHelper;
import com.prinorel.core.utils.PackageValidator;
import com.prinorel.core.utils.PlayerAction;
import com.prinorel.core.utils.PlayerHelperKt;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AutoMediaBrowserService extends MediaBrowserServiceCompat {
    /**
     * Root id given to callers rejected in onGetRoot; onLoadChildren returns an empty list for it
     * because it differs from MEDIA_ID_ROOT.
     */
    public static final String EMPTY_ROOT = "solutionfm.__EMPTY_ROOT__";
    public static final String MEDIA_ID_ROOT = "solutionfm.__ROOT__";
    /**
     * Prefix of playable item ids; onLoadChildren appends "/0" or "/1", and onPlayFromMediaId
     * reads the final character back as the station index.
     */
    public static final String MEDIA_ID_RADIO_STREAM = "solutionfm.RADIO";

    private MediaSessionCompat mSession;
    private PackageValidator mPackageValidator;
    private BroadcastReceiver mCarMediaStatusReceiver;
    /**
     * Written only by the car-status receiver and read only by getInfo for log messages.
     */
    private boolean mIsConnectedToCar;

    /**
     * Holds both state subscriptions; cleanUpTrackObserver clears it rather than disposing it, so
     * it can be refilled.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");

        mPackageValidator = new PackageValidator(this);
        mSession = new MediaSessionCompat(this, "AutoMediaBrowserService");
        // Browser clients build their MediaController from this token, so it is set as soon as the
        // session exists.
        setSessionToken(mSession.getSessionToken());
        mSession.setCallback(new MediaSessionCallback());
        // Media buttons and transport controls sent to the session are delivered to
        // MediaSessionCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the session's UI opens MainActivity; FLAG_UPDATE_CURRENT reuses a matching
        // pending intent and updates its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 99,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mSession.setSessionActivity(pi);

        // listen for Android Auto connection status broadcasts
        registerCarConnectionReceiver();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Ends the service when the app's task is swiped away, which leads to onDestroy and its
        // cleanup.
        stopSelf();
    }

    private void establishTrackObserver() {
        // Publishes metadata built from a null song first, so clients have metadata before the
        // first emission arrives.
        mSession.setMetadata(CarHelper.convertToMetadata(this, null));

        // Both onGetRoot and onPlayFromMediaId call this, so earlier subscriptions are cleared first
        // and each update is applied once.
        cleanUpTrackObserver();
        // The first element of each emitted list is treated as the current track; a null or empty
        // list falls back to metadata built from null.
        mDisposables.add(RecentSongsService.INSTANCE.observerState(new DisposableObserver<List<RecentSong>>() {
            @Override
            public void onNext(List<RecentSong> value) {
                MediaMetadataCompat metaData = null;

                if(value != null && !value.isEmpty()) {
                    metaData = CarHelper.convertToMetadata(AutoMediaBrowserService.this, value.get(0));
                } else {
                    metaData = CarHelper.convertToMetadata(AutoMediaBrowserService.this, null);
                }

                mSession.setMetadata(metaData);
            }

            @Override
            public void onError(Throwable t) {
                Timber.e(t, "subscribeForTrackListUpdates.onError");
            }

            @Override
            public void onComplete() {
                Timber.d("subscribeForTrackListUpdates, onComplete");
            }
        }));

        // Each player state is mapped to session playback state and active flag by
        // handleTrackStateUpdate; errors and completion are ignored.
        mDisposables.add(PlayerStateService.INSTANCE.observerState(new DisposableObserver<PlayerState>() {
            @Override
            public void onNext(PlayerState value) {
                handleTrackStateUpdate(value);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Drops both subscriptions; isDisposed stays false because clear is used, so later calls to
     * establishTrackObserver can subscribe again.
     */
    private void cleanUpTrackObserver() {
        Timber.d("cleanUpTrackObserver");

        // clear (not dispose) so observers can be established again later
        if (!mDisposables.isDisposed()) {
            mDisposables.clear();
        }
    }

    private void registerCarConnectionReceiver() {
        IntentFilter filter = new IntentFilter(CarHelper.ACTION_MEDIA_STATUS);
        mCarMediaStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String connectionEvent = intent.getStringExtra(CarHelper.MEDIA_CONNECTION_STATUS);
                // Any event other than MEDIA_CONNECTED, including a missing extra (null), marks
                // the car as disconnected.
                mIsConnectedToCar = CarHelper.MEDIA_CONNECTED.equals(connectionEvent);
                Timber.i("Connection event to Android Auto: " +
                        connectionEvent +
                        " isConnectedToCar=" + mIsConnectedToCar);
            }
        };
        registerReceiver(mCarMediaStatusReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        cleanUpTrackObserver();

        unregisterReceiver(mCarMediaStatusReceiver);

        // Stops the radio when it is playing, before the session is released below.
        if(PlayerHelperKt.isRadioPlaying(PlayerStateService.INSTANCE.getValue())) {
            PlayerHelperKt.fireContentAgnosticAction(PlayerAction.Stop);
        }
        mSession.release();
    }

    /**
     * Callers that pass the package check, other than the Bluetooth package, get MEDIA_ID_ROOT and
     * start the state subscriptions; all others get EMPTY_ROOT, which still lets them connect a
     * MediaController but lists nothing.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        Timber.d("clientPackageName: " + clientPackageName);

        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!mPackageValidator.isCallerAllowed(this, clientPackageName, clientUid) ||
                TextUtils.equals("com.android.bluetooth", clientPackageName)) {
            // If the request comes from an untrusted package, return an empty browser root.
            // If you return null, then the media browser will not be able to connect and
            // no further calls will be made to other media browsing methods.
            Timber.i("OnGetRoot: Browsing NOT ALLOWED for unknown caller. "
                    + "Returning empty browser root so all apps can use MediaController."
                    + clientPackageName);
            return new MediaBrowserServiceCompat.BrowserRoot(EMPTY_ROOT, null);
        }

        establishTrackObserver();
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    /**
     * Only MEDIA_ID_ROOT has children: station 0 always, and station 1 when StationManager reports
     * more than one station. Any other parent id, EMPTY_ROOT included, gets an empty list.
     */
    @Override
    public void onLoadChildren(String parentMediaId,
                               Result<List<MediaBrowserCompat.MediaItem>> result) {
        Timber.d("OnLoadChildren: parentId=" + parentMediaId);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (!MEDIA_ID_ROOT.equals(parentMediaId)) {
            result.sendResult(mediaItems);
            return;
        }

        // Builds the item with id "solutionfm.RADIO/0" and the title of station index 0.
        MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_RADIO_STREAM + "/0")
                .setTitle(AppModelHelper.getStationName(0))
                .setIconUri(Uri.parse("android.resource://com.radioserver.solution_whcf/drawable/aa_station_ic"))
                .build();
        MediaBrowserCompat.MediaItem airplayItem = new MediaBrowserCompat.MediaItem(desc,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
        mediaItems.add(airplayItem);

        // Second radio station
        if (StationManager.hasMultipleStations()) {
            desc = new MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_ID_RADIO_STREAM + "/1")
                    .setTitle(AppModelHelper.getStationName(1))
                    .setIconUri(Uri.parse("android.resource://com.radioserver.solution_whcf/drawable/aa_second_station_ic"))
                    .build();
            airplayItem = new MediaBrowserCompat.MediaItem(desc,
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            mediaItems.add(airplayItem);
        }


        result.sendResult(mediaItems);
        // While the session is inactive, seeds a STOPPED state carrying the supported actions, so
        // clients know which controls exist before playback starts.
        if(mSession == null || !mSession.isActive()) {
            // Set initial playback state
            PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder()
                    .setActions(getAvailableActions());
            playbackState.setState(PlaybackStateCompat.STATE_STOPPED,
                    0, 1.0f, SystemClock.elapsedRealtime());
            mSession.setPlaybackState(playbackState.build());
        }
    }

    /**
     * Only Playing and Loading mark the session active; Paused, Stopped and Idle leave it
     * inactive. Position is always reported as 0 at speed 1.0, stamped with elapsedRealtime. A
     * state outside these cases keeps the builder's default state.
     */
    private void handleTrackStateUpdate(PlayerState playerState) {
        boolean active = false;
        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        switch (playerState.getState()) {
            case Playing:
                active = true;
                playbackState.setState(PlaybackStateCompat.STATE_PLAYING,
                        0, 1.0f, SystemClock.elapsedRealtime());
                break;
            case Loading:
                active = true;
                playbackState.setState(PlaybackStateCompat.STATE_BUFFERING,
                        0, 1.0f, SystemClock.elapsedRealtime());
                break;
            case Paused:
                playbackState.setState(PlaybackStateCompat.STATE_PAUSED,
                        0, 1.0f, SystemClock.elapsedRealtime());
                break;
            case Stopped:
            case Idle:
                playbackState.setState(PlaybackStateCompat.STATE_STOPPED,
                        0, 1.0f, SystemClock.elapsedRealtime());
                break;
        }
        mSession.setPlaybackState(playbackState.build());
        // Set after the playback state, so controllers never see an active session before its new
        // state is published.
        mSession.setActive(active);
    }

    /**
     * Receives transport commands from connected controllers and forwards them through
     * PlayerHelperKt; pause and stop act only while the radio is playing.
     */
    class MediaSessionCallback extends MediaSessionCompat.Callback {
        private static final String TAG = "MediaSessionCallback";

        @Override
        public void onPlay() {
            Timber.d("onPlay. " + getInfo());

            PlayerHelperKt.fireRadioAction(PlayerAction.Play, true);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Timber.d("playFromMediaId mediaId:" + mediaId + "  extras=" + extras + getInfo());

            // The session is active only while Playing or Loading (see handleTrackStateUpdate), so
            // picking an item during playback returns here and changes nothing.
            if(mSession != null && mSession.isActive()) {
                return;
            }
            // the media id ends with the station index
            int stationToChange = Integer.parseInt(mediaId.substring(mediaId.length() - 1));
            // Switches station only when the index differs from the current one; picking the
            // current station while it plays sends Play instead.
            if(StationManager.getCurrentStation().getStationInd() != stationToChange) {
                StationManager.INSTANCE.changeStation(stationToChange);
            }
            else if(PlayerHelperKt.isRadioPlaying(PlayerStateService.INSTANCE.getValue())) {
                PlayerHelperKt.fireRadioAction(PlayerAction.Play, true);
            }

            // Starts the chosen station when the radio is not playing; a playing radio was
            // already restarted above (by changeStation or by the Play in the else branch).
            if(!PlayerHelperKt.isRadioPlaying(PlayerStateService.INSTANCE.getValue())) {
                PlayerHelperKt.fireRadioAction(PlayerAction.Play, true);
            }

            // Re-subscribes so that metadata and playback state follow the chosen station.
            establishTrackObserver();
        }

        @Override
        public void onPause() {
            Timber.d("onPause" + getInfo());
            if(PlayerHelperKt.isRadioPlaying(PlayerStateService.INSTANCE.getValue())) {
                PlayerHelperKt.fireContentAgnosticAction(PlayerAction.Pause);
            }
        }

        @Override
        public void onStop() {
            Timber.d("onStop" + getInfo());

            if(PlayerHelperKt.isRadioPlaying(PlayerStateService.INSTANCE.getValue())) {
                PlayerHelperKt.fireContentAgnosticAction(PlayerAction.Stop);
            }

            // After this, metadata and state stop updating until onGetRoot or onPlayFromMediaId
            // subscribes again.
            cleanUpTrackObserver();
        }

        @Override
        public void onPlayFromSearch(final String query, final Bundle extras) {
            Timber.d("playFromSearch  query=" + query + " extras=" + extras + getInfo());
            if(!PlayerHelperKt.isRadioPlaying(PlayerStateService.INSTANCE.getValue())) {
                PlayerHelperKt.fireRadioAction(PlayerAction.Play, true);
            }
        }
    }

    private String getInfo() {
        return " mIsConnectedToCar: " + mIsConnectedToCar;
    }

    /**
     * Bitmask advertised in every playback state this service builds: play/pause, play from media
     * id and play from search.
     */
    private long getAvailableActions() {
        // Here you can pass more actions to control your audio via Android Auto.
        return PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
    }
}
