/*
 * Plays the first station's stream through the main screen's play button and checks the whole
 * chain: the now-playing title and artist, the volume bar driving the music stream, the loading
 * spinner, the Loading then Playing state sequence, the stream URI, the media notification, and
 * stop returning to Idle. A DisposableObserver records every state that PlayerStateService emits
 * into the states list. tearDown closes the player runner and disposes that observer, so no
 * observer stays subscribed to the shared service after the test.
 */
package com.prinorel.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.views.AudioControlBtn
import com.prinorel.core.utils.PreRollHelper
import io.reactivex.observers.DisposableObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class RadioPlayerTest {
    private val player = PlayerServiceRunner()
    private val states = mutableListOf<State>()
    private val recorder = object : DisposableObserver<PlayerState>() {
        // Records every emitted state in order, including repeats.
        override fun onNext(t: PlayerState) { states += t.state }
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    }

    @After
    fun tearDown() {
        player.close()
        recorder.dispose()
    }

    @Test
    fun playShowsSongAndNotificationVolumeBarAndStopStops() {
        StationServer.start()
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        // The observer is subscribed after the reset to Idle, so the recording starts from the
        // reset state.
        PlayerStateService.observerState(recorder)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        val btn = view.findViewById<AudioControlBtn>(R.id.playing_state_btn)
        fun btnIcon() = shadowOf(btn.drawable).createdFromResId

        // The song metadata arrives asynchronously from the stub server, so the test waits for it.
        assertTrue(idleUntil { view.findViewById<TextView>(R.id.track_title_tv).text == "Morning Light" })
        assertEquals("The Sunbeams", view.findViewById<TextView>(R.id.track_artist_tv).text)
        // Showing now-playing information alone must not start any service.
        assertNull(shadowOf(main.application).peekNextStartedService())

        val audio = main.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        view.findViewById<SeekBar>(R.id.skbVolume).progress = 3
        // Setting the bar's progress to 3 has to set the music stream's volume to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        btn.performClick()
        player.deliver()
        // Right after the tap, and before playback begins, the button shows a progress spinner
        // instead of an icon.
        assertTrue(btn.drawable is CircularProgressDrawable)
        assertTrue(player.runUntil { btnIcon() == R.drawable.ic_stop_white })
        // The first recorded state is dropped and repeats are collapsed, so the rest must be
        // exactly Loading followed by Playing.
        assertEquals(listOf(State.Loading, State.Playing), states.drop(1).distinct())
        assertEquals(StationServer.url("audio/station1.wav?seconds=300"), PlayerStateService.getValue()!!.podCastUri.toString())

        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        assertTrue(player.runUntil {
            // The notification is looked up by id 234 and is awaited until its title carries the
            // current song.
            notifications.getNotification(234)?.extras?.getCharSequence(Notification.EXTRA_TITLE) == "Morning Light"
        })
        assertEquals("The Sunbeams", notifications.getNotification(234).extras.getCharSequence(Notification.EXTRA_TEXT))

        btn.performClick()
        // Stopping must end the service and turn the button back into the play icon.
        assertTrue(player.runUntil { player.service == null && btnIcon() == R.drawable.ic_play_arrow_white })
        assertEquals(State.Idle, PlayerStateService.getValue()!!.state)
    }
}
