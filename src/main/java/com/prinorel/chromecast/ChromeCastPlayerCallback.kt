package com.prinorel.chromecast

import com.google.android.gms.cast.MediaInfo

/** Supplies the media to cast and receives the receiver's playback and session events. */
interface ChromeCastPlayerCallback {

    fun getStreamMediaInfo(): MediaInfo

    fun chromeCastStateChange(playbackState: Int)

    fun onSessionEnded()
}
