/*
 * Plays a pre-roll in a dialog before the host activity continues: a video from the configured
 * pre-roll video URL, an audio clip from the audio URL, or the video followed by the audio when
 * both are set. onViewCreated builds a source for each non-empty URL, records in
 * mCurrentContentType which one plays first, and prepares one ExoPlayer. The player listener
 * starts playback when the player is ready, switches from video to audio on end or error, and
 * otherwise calls close. close notifies the host through OnPreRollEventListener.preRollComplete,
 * and the player is released when the fragment is destroyed.
 */
package com.prinorel.core.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.norlazo.utils.AppModelHelper;
import com.prinorel.core.R;

import timber.log.Timber;

public class VideoDialogFragment extends BaseDialogFragment {

    private static final String TAG = "VideoDialogFragment";
    private MediaSource mVideoSource;
    private MediaSource mAudioSource;
    /**
     * Tracks which source is being prepared or played; still None after setup means neither URL
     * was set, and the dialog reports completion at once.
     */
    private ContentType mCurrentContentType = ContentType.None;
    private SimpleExoPlayer mPlayer;
    private PlayerView mExoPlayerView;
    /**
     * The hosting activity, set in onFragmentStarted or lazily in close.
     */
    private OnPreRollEventListener mCallback;
    private TrackSelector mTrackSelector;
    private RelativeLayout mContainer;
    private Animation mDisappearAnim;

    /**
     * Implemented by the host activity; preRollComplete is called when the pre-roll ends, fails
     * with no audio to fall back to, or has nothing to play.
     */
    public interface OnPreRollEventListener {
        void preRollComplete();
    }

    public static VideoDialogFragment newInstance() {
        return new VideoDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.VideoDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_dialog, container, false);
    }

    @Override
    protected void onFragmentStarted() {
        super.onFragmentStarted();
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnPreRollEventListener so we can send events to the host
            mCallback = (OnPreRollEventListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnPreRollEventListener");
        }
    }

    @Override
    protected void onFragmentDestroyed() {
        super.onFragmentDestroyed();

        // mPlayer stays null when neither URL was set, because onViewCreated returns before
        // creating it.
        if(mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Only notifies the host; dismissing the dialog is left to the host. When the activity does
     * not implement the interface, the cast here throws ClassCastException.
     */
    private void close() {
        // With nothing to play, close() runs from onViewCreated, before onFragmentStarted sets the
        // callback, so the host is taken from the activity here.
        if(mCallback == null) {
            mCallback = (OnPreRollEventListener) getActivity();
        }
        if(mCallback  != null) {
            mCallback.preRollComplete();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Applying transparent background on dialog - removes default
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Create a default TrackSelector
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the track selector choose among the available renditions based
        // on measured bandwidth.
        mTrackSelector = new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);

        mContainer = view.findViewById(R.id.player_container);

        // Create the sources composer
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), null,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "solutionfm"),
                        null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true));

        // This is the MediaSource representing the media to be played.
        if(!TextUtils.isEmpty(AppModelHelper.INSTANCE.getPreRollVideoUrl())) {
            Timber.d(AppModelHelper.INSTANCE.getPreRollVideoUrl());
            // Video takes precedence: when its URL is set, it plays first.
            mVideoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(AppModelHelper.INSTANCE.getPreRollVideoUrl()));
            mCurrentContentType = ContentType.Video;
        }

        if(!TextUtils.isEmpty(AppModelHelper.INSTANCE.getPreRollAudioUrl())) {
            mAudioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(AppModelHelper.INSTANCE.getPreRollAudioUrl()));
            // Audio plays first only when there is no video; otherwise its source is kept as the
            // follow-up after the video.
            if(mCurrentContentType == ContentType.None) {
                mCurrentContentType = ContentType.Audio;
            }
        }

        if(mCurrentContentType == ContentType.None) {
            close();
            return;
        }

        mExoPlayerView = view.findViewById(R.id.player_view);

        // Create the player
        mPlayer = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(mTrackSelector).build();
        mPlayer.addListener(mPlayerEventListener);
        mExoPlayerView.setPlayer(mPlayer);

        // Only one source is prepared at a time; playWhenReady is not set here, so playback begins
        // when the listener sees STATE_READY.
        if(mVideoSource != null) {
            mPlayer.prepare(mVideoSource);
        }
        else if(mAudioSource != null) {
            mPlayer.prepare(mAudioSource);
        }

        // When the disappear animation ends, it makes the player view invisible.
        mDisappearAnim = AnimationUtils.loadAnimation(getActivity() , R.anim.disappear);
        mDisappearAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mExoPlayerView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Drives the whole sequence; only state changes and errors are handled, and the other
     * callbacks are empty.
     */
    private Player.EventListener mPlayerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Timber.v("onPlayerStateChanged, playbackState: " + playbackState);
            if(playbackState == Player.STATE_READY) {
                // Playback starts here rather than at prepare; for video, the container turns
                // black and the view appears, while audio leaves the view hidden.
                mPlayer.setPlayWhenReady(true);
                if(mCurrentContentType == ContentType.Video) {
                    // Handle video transition
                    mContainer.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                    mExoPlayerView.setVisibility(View.VISIBLE);
                }
            }
            else if(playbackState == Player.STATE_BUFFERING) {
                Timber.v("onPlayerStateChanged, STATE_BUFFERING");
                return;
            }
            else if(playbackState == Player.STATE_ENDED) {
                // Example: with both URLs set, the video ends, the type becomes Audio, the view is
                // hidden and the audio is prepared; when the audio ends, the type is Audio, so
                // close runs.
                if(mCurrentContentType == ContentType.Video && mAudioSource != null) {
                    mCurrentContentType = ContentType.Audio;
                    mExoPlayerView.setVisibility(View.GONE);
                    mPlayer.prepare(mAudioSource);
                }
                else {
                    close();
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Timber.v("onPlayerError, error: " + e.getMessage());

            // A video error falls back to the audio clip just as a normal video end does; an audio
            // error, or a video error with no audio set, ends the pre-roll.
            if(mCurrentContentType == ContentType.Video && mAudioSource != null) {
                mExoPlayerView.setVisibility(View.GONE);
                mPlayer.prepare(mAudioSource);
                mCurrentContentType = ContentType.Audio;
            }
            else {
                close();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Video and Audio name the source currently in the player; None means nothing was configured.
     */
    private enum ContentType {
        Video,
        Audio,
        None
    }
}
