package com.prinorel.core

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.prinorel.chromecast.helpers.ChromeCastManager
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.ContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The test plays the Cast receiver: it asks for the media to load and reports player states to the app. */
@RunWith(RobolectricTestRunner::class)
class ChromeCastTest {
    private val cast = ChromeCastPlayerService

    private fun published() = PlayerStateService.getValue()!!.let { "${it.contentType} ${it.state} ${it.viaChromeCast}" }

    private fun describe(info: MediaInfo) =
        "${info.contentId} ${info.streamType} ${info.metadata!!.getString(MediaMetadata.KEY_TITLE)}"

    /** Radio and podcast media for the receiver, and the receiver's states mirrored as cast player states. */
    @Test
    fun castsRadioAndPodcastAndMirrorsReceiverStates() {
        // no Google Play services here: the Cast context is unavailable, so the app plays locally
        assertNull(ChromeCastManager.getInstance().init(RuntimeEnvironment.getApplication(), "CC1AD845"))
        assertFalse(cast.isSupported())

        StationManager.changeStation(1)
        cast.setPodCastToCast(null)
        assertEquals("http://127.0.0.1:8931/audio/station2.wav?seconds=300 ${MediaInfo.STREAM_TYPE_LIVE} Prinorel Gospel", describe(cast.getStreamMediaInfo()))
        val states = listOf(
            MediaStatus.PLAYER_STATE_LOADING, MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_BUFFERING,
            MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.PLAYER_STATE_UNKNOWN,
        ).map { cast.chromeCastStateChange(it); published() }
        assertEquals(
            listOf("Radio Loading true", "Radio Playing true", "Radio Loading true", "Radio Paused true", "Radio Paused true"),
            states,
        )

        val episode = Podcast("Episode 1", "The first one", null, "http://127.0.0.1:8931/audio/episode1.wav")
        cast.setPodCastToCast(episode)
        assertEquals("http://127.0.0.1:8931/audio/episode1.wav ${MediaInfo.STREAM_TYPE_BUFFERED} Episode 1", describe(cast.getStreamMediaInfo()))
        cast.chromeCastStateChange(MediaStatus.PLAYER_STATE_PLAYING)
        assertEquals("PodCast Playing true", published())

        cast.onSessionEnded()
        assertEquals("Null Idle false", published())
        cast.setPodCastToCast(null)
        StationManager.changeStation(0)
    }

    /** A receiver going idle while the app shows Playing stops the local player. */
    @Test
    fun receiverIdleWhilePlayingStopsThePlayer() {
        cast.onSessionEnded()
        PlayerStateService.updateState(PlayerState(ContentType.Radio, State.Playing))
        while (nextPlayerStart() != null) { /* drop earlier starts */ }

        cast.chromeCastStateChange(MediaStatus.PLAYER_STATE_IDLE)
        assertEquals("Stop", nextPlayerStart())
        assertEquals("Null Idle true", published())
        cast.chromeCastStateChange(MediaStatus.PLAYER_STATE_IDLE)
        assertNull(nextPlayerStart())
        cast.onSessionEnded()
    }
}
