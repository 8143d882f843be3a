/*
 * Checks PlayerService's playback rules through the app's fire* helpers and PlayerServiceRunner,
 * which hands recorded service starts to a real service instance. The first test covers audio
 * focus deciding between play and pause, and a sticky restart replaying the last action. The
 * second covers actions being dropped while no station is chosen, and station changes restarting
 * only radio that is playing. PlayerStateService is shared, so each test sets it to Idle first,
 * and tearDown resets it and closes the runner.
 */
package com.prinorel.core

import android.app.Service
import android.content.Context
import android.media.AudioManager
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.firePodProgressToggleAction
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.fireSeekToAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own runner.
     */
    private val player = PlayerServiceRunner()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        player.close()
        PlayerStateService.updateState(PlayerState(null, State.Idle))
    }

    private fun state() = PlayerStateService.getValue()!!.state

    @Test
    fun audioFocusDecidesWhetherTheRadioPlays() {
        StationServer.start()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // The first focus request fails, so Play must settle on Paused rather than Playing.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        fireRadioAction(PlayerAction.Play)
        assertTrue(player.runUntil { state() == State.Paused })

        // Later focus changes are fed to the listener of that failed request.
        val focus = audio.lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.runUntil { state() == State.Playing })
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(player.runUntil { state() == State.Paused })
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.runUntil { state() == State.Playing })
        // After a transient loss, the next gain resumes playback. After a full loss, a gain leaves
        // the player paused, checked after 500 ms below.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertTrue(player.runUntil { state() == State.Paused })
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        idleUntil(500) { false }
        assertEquals(State.Paused, state())

        // A sticky restart brings no intent; the last action, Play, is applied again.
        val service: Service = player.service!!
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        // A null intent with START_FLAG_RETRY stands for a sticky restart. Focus is granted this
        // time, so the replayed Play reaches Playing.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 99)
        assertTrue(player.runUntil { state() == State.Playing })

        fireRadioAction(PlayerAction.Stop)
        // Stop makes the service stop itself, and the runner then destroys it, leaving service
        // null.
        assertTrue(player.runUntil { player.service == null })
        // Focus must be abandoned with the same listener that was requested.
        assertEquals(focus, audio.lastAbandonedAudioFocusListener)
    }

    @Test
    fun actionsNeedAChosenStationOrAQueuedPlayerAndStationChangesRestartOnlyPlayingRadio() {
        StationServer.start()
        StationManager.changeStation(1)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        // While no station is chosen, none of the four actions below may start the service.
        StationManager.stationNotChosen = true
        fireRadioAction(PlayerAction.Play)
        fireContentAgnosticAction(PlayerAction.Stop)
        fireSeekToAction(1000)
        firePodProgressToggleAction(true)
        assertNull(shadowOf(app).nextStartedService)

        // Forcing the action clears the flag and starts the service with the chosen station's
        // stream URL.
        fireRadioAction(PlayerAction.Play, forceIfStationNotSelected = true)
        assertFalse(StationManager.stationNotChosen)
        assertEquals(StationServer.url("audio/station1.wav?seconds=300"), shadowOf(app).nextStartedService.getStringExtra(PlayerService.EXTRA_SOURCE_URL))

        PlayerStateService.updateState(PlayerState(ContentType.Radio, State.Paused))
        // Asking for station 5 is expected to end on station index 0.
        StationManager.changeStation(5)
        assertEquals(0, StationManager.currentStation.stationInd)
        StationManager.changeStation(1)
        // Radio is paused, not playing, so changing the station starts no service.
        assertNull(shadowOf(app).nextStartedService)
        fireContentAgnosticAction(PlayerAction.Resume)
        val resume = shadowOf(app).nextStartedService
        assertEquals(PlayerAction.Resume, resume.getSerializableExtra(PlayerService.EXTRA_ACTION))
        // The resume start carries the action but no source URL.
        assertFalse(resume.hasExtra(PlayerService.EXTRA_SOURCE_URL))
    }
}
