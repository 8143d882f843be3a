// Stand-in for com.github.piasy.rxandroidaudio (RxAndroidAudio, not served by any registry here):
// records from android.media.MediaRecorder into a file and reports the recorded length in seconds.
package com.github.piasy.rxandroidaudio

import android.media.MediaRecorder
import android.os.SystemClock
import java.io.File

class AudioRecorder private constructor() {

    private var recorder: MediaRecorder? = null

    /** SystemClock.elapsedRealtime() when recording started, or -1 when not recording. */
    private var startedAt = -1L

    /**
     * Sets up a new recorder writing to file, dropping any earlier one. Returns false when file is
     * null or the recorder cannot be prepared.
     */
    @Synchronized
    fun prepareRecord(audioSource: Int, outputFormat: Int, audioEncoder: Int, file: File?): Boolean {
        release()
        if (file == null) return false
        @Suppress("DEPRECATION")
        val newRecorder = MediaRecorder()
        return try {
            newRecorder.setAudioSource(audioSource)
            newRecorder.setOutputFormat(outputFormat)
            newRecorder.setAudioEncoder(audioEncoder)
            newRecorder.setOutputFile(file.absolutePath)
            newRecorder.prepare()
            recorder = newRecorder
            true
        } catch (e: Exception) {
            newRecorder.release()
            false
        }
    }

    /** Starts the prepared recorder; false when there is none or it fails to start. */
    @Synchronized
    fun startRecord(): Boolean {
        val current = recorder ?: return false
        return try {
            current.start()
            startedAt = SystemClock.elapsedRealtime()
            true
        } catch (e: Exception) {
            release()
            false
        }
    }

    /** Whole seconds recorded so far; 0 when not recording. */
    @Synchronized
    fun progress(): Int =
        if (startedAt < 0) 0 else ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()

    /** Stops and releases the recorder; returns the recorded whole seconds, or -1 on failure. */
    @Synchronized
    fun stopRecord(): Int {
        val current = recorder ?: return -1
        val seconds = progress()
        return try {
            current.stop()
            seconds
        } catch (e: Exception) {
            -1
        } finally {
            release()
        }
    }

    private fun release() {
        recorder?.release()
        recorder = null
        startedAt = -1
    }

    companion object {
        private val INSTANCE = AudioRecorder()

        @JvmStatic
        fun getInstance(): AudioRecorder = INSTANCE
    }
}
