// Stand-in for com.github.piasy.rxandroidaudio (RxAndroidAudio, not served by any registry here):
// plays a PlayConfig on one shared android.media.MediaPlayer as an Observable. Written in Java, as
// the library is, so Kotlin callers read getMediaPlayer() as the platform-typed property
// `mediaPlayer` (a Kotlin class would offer no such property, and a MediaPlayer? one would not
// allow `rxAudioPlayer!!.mediaPlayer.isPlaying`).
package com.github.piasy.rxandroidaudio;

import android.media.MediaPlayer;

import java.io.IOException;

import io.reactivex.Observable;

public final class RxAudioPlayer {

    private static final RxAudioPlayer INSTANCE = new RxAudioPlayer();

    private volatile MediaPlayer mediaPlayer;

    private RxAudioPlayer() {
    }

    public static RxAudioPlayer getInstance() {
        return INSTANCE;
    }

    /** The player of the current playback; null before the first play and after it ends. */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * On subscribe, releases any earlier player and plays config on a new one. Emits true once
     * playback has started, completes when it ends, and errors if the player reports an error.
     * The player is released when the playback ends or the subscription is disposed.
     */
    public Observable<Boolean> play(final PlayConfig config) {
        return Observable.create(emitter -> {
            release(mediaPlayer);
            final MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            emitter.setCancellable(() -> release(player));
            player.setOnPreparedListener(mp -> {
                mp.start();
                emitter.onNext(true);
            });
            player.setOnCompletionListener(mp -> emitter.onComplete());
            player.setOnErrorListener((mp, what, extra) -> {
                emitter.tryOnError(new IOException("MediaPlayer error, what: " + what + ", extra: " + extra));
                return true;
            });
            if (config.getUrl() != null) {
                player.setDataSource(config.getUrl());
            } else if (config.getFile() != null) {
                player.setDataSource(config.getFile().getAbsolutePath());
            } else {
                throw new IllegalArgumentException("PlayConfig has neither a url nor a file");
            }
            player.setLooping(config.getLooping());
            player.prepareAsync();
        });
    }

    /** Releases player if it is still the current one; an earlier one was released by play. */
    private synchronized void release(MediaPlayer player) {
        if (player != null && player == mediaPlayer) {
            mediaPlayer = null;
            player.release();
        }
    }
}
