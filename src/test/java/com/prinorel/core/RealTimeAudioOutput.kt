package com.prinorel.core

import android.media.AudioTrack
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import java.util.Collections
import java.util.IdentityHashMap

/**
 * The host's audio output, made to behave like a device's. Robolectric's AudioTrack counts every
 * byte written as played at once, so ExoPlayer runs through whatever it has loaded, runs dry and
 * stays buffering. Here each track's playback head instead advances in real time while the track
 * plays, and stands still while it is paused, as a device's does.
 */
class RealTimeAudioOutput {
    /**
     * byteRate is bytes per second of playback, sampleRate × frame size: 44100 Hz 16-bit stereo
     * gives 44100 × 4 = 176400.
     */
    private class Track(val byteRate: Int) {
        var written = 0L
        /**
         * A Double keeps the fractional bytes of each 5 ms tick instead of losing them.
         */
        var played = 0.0
    }

    private val tracks = Collections.synchronizedMap(IdentityHashMap<AudioTrack, Track>())
    private val headField = ShadowAudioTrack::class.java.getDeclaredField("numBytesReceived").apply { isAccessible = true }
    @Volatile private var running = false

    private val onWritten = ShadowAudioTrack.OnAudioDataWrittenListener { track, data, format ->
        val t = tracks.getOrPut(track) { Track(format.sampleRate * format.frameSizeInBytes) }
        synchronized(t) {
            t.written += data.size
            // Writing never advances the head; it is reset to the bytes played so far, replacing
            // the shadow's own count.
            setHead(track, t)
        }
    }

    private fun setHead(track: AudioTrack, t: Track) =
        headField.setInt(Shadow.extract<ShadowAudioTrack>(track), t.played.toInt())

    fun start() {
        running = true
        ShadowAudioTrack.addAudioDataListener(onWritten)
        Thread {
            var last = System.nanoTime()
            while (running) {
                Thread.sleep(5)
                val now = System.nanoTime()
                val seconds = (now - last) / 1e9
                last = now
                // Iterates over a copy taken under the map's lock, so writes adding tracks
                // meanwhile cannot break the loop.
                for ((track, t) in synchronized(tracks) { tracks.entries.map { it.toPair() } }) synchronized(t) {
                    if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
                        // The head never passes what has been written, so a starved track still
                        // runs dry.
                        t.played = minOf(t.written.toDouble(), t.played + seconds * t.byteRate)
                    }
                    // Rewritten on every tick, paused or not, so the shadow's field always holds
                    // the played count.
                    setHead(track, t)
                }
            }
        }.apply { isDaemon = true }.start()
    }

    fun stop() {
        running = false
        ShadowAudioTrack.removeAudioDataListener(onWritten)
        // The thread ends on its next tick; cleared tracks start from zero on a later start().
        tracks.clear()
    }
}
