/*
 * Checks when the pre-roll plays: on the first play tap the video plays and then the audio, each
 * once, before the radio starts; it is dropped when the feed removes it before its dialog opens;
 * and it launches only for the PlayBtn trigger, once per pair of URLs, and only when there is
 * content. PreRollHelper remembers completed pre-rolls across tests in the same JVM, so
 * unplayedPreRoll gives each test URLs it has not seen. It does this by installing a fresh model
 * in FeedManager.appModel.
 */
package com.prinorel.core

import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.ui.PlayerView
import com.norlazo.FeedManager
import com.norlazo.models.PreRollModel
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.views.AudioControlBtn
import com.prinorel.core.utils.PreRollHelper
import com.prinorel.core.utils.PreRollHelper.PreRollTrigger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class PreRollTest {
    private val player = PlayerServiceRunner()

    @After
    fun tearDown() = player.close()

    /** The feed's pre-roll under URLs no earlier test in this JVM has played. */
    private fun unplayedPreRoll(): PreRollModel {
        val feed = FeedManager.appModel!!
        // nanoTime differs from run to run, so appending it makes both URLs new to the
        // completed-pre-roll check.
        val run = System.nanoTime()
        return PreRollModel(audio = "${feed.preroll!!.audio}&run=$run", video = "${feed.preroll!!.video}&run=$run")
            .also { FeedManager.appModel = feed.copy(preroll = it) }
    }

    @Test
    fun firstPlayTapShowsVideoThenAudioOnceThenTheRadioPlays() {
        StationServer.start()
        StationManager.changeStation(0)
        // The player is reset to Idle so that the wait below only passes once the radio really
        // starts after the pre-roll.
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        val preRoll = unplayedPreRoll()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val btn = main.findViewById<AudioControlBtn>(R.id.playing_state_btn)
        // Returns the pre-roll dialog while it is attached and null once it is dismissed.
        fun dialog() = main.supportFragmentManager.findFragmentByTag("VideoDialogFragment") as DialogFragment?

        btn.performClick()
        assertTrue(idleUntil { dialog()?.view != null })
        val dialogPlayer = dialog()!!.requireView().findViewById<PlayerView>(R.id.player_view).player!!
        val played = mutableListOf<String>()
        // Polls until the radio plays, recording along the way each item the dialog's player
        // plays.
        assertTrue(player.runUntil(20_000) {
            val uri = dialogPlayer.currentMediaItem?.playbackProperties?.uri?.toString()
            // An item is added only when it differs from the last one recorded, so repeated polls
            // of one item record it once, while a replay after another item would show up twice.
            if (dialog() != null && dialogPlayer.isPlaying && uri != played.lastOrNull()) played += uri!!
            PlayerStateService.getValue()!!.state == State.Playing
        })
        // The order must be video and then audio, with each played exactly once.
        assertEquals(listOf(preRoll.video, preRoll.audio), played)
        assertNull(dialog())

        btn.performClick()
        // The second tap stops the radio, and the service goes away.
        assertTrue(player.runUntil { player.service == null })
        btn.performClick()
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing })
        // Once the pre-roll has completed, a later play tap starts the radio without opening the
        // dialog.
        assertNull(dialog())
    }

    @Test
    fun aPreRollDroppedByTheFeedBeforeItsDialogOpensCompletesAtOnce() {
        StationServer.start()
        StationManager.changeStation(0)
        val feed = FeedManager.appModel!!
        unplayedPreRoll()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        try {
            // The launch has been requested, but the dialog fragment has not been added yet.
            assertTrue(main.attemptPreRoll(PreRollTrigger.PlayBtn))
            FeedManager.appModel = feed.copy(preroll = PreRollModel(audio = "", video = ""))
            // Commits the queued dialog transaction only after the feed has dropped the pre-roll,
            // so the dialog opens with no content.
            main.supportFragmentManager.executePendingTransactions()
            assertTrue(idleUntil(3_000) { main.supportFragmentManager.findFragmentByTag("VideoDialogFragment") == null })
        } finally {
            // Restores the original feed model even if an assertion fails.
            FeedManager.appModel = feed
        }
    }

    @Test
    fun preRollShowsOnlyOnTheBuildsTriggerOncePerUrlAndOnlyWithContent() {
        val feed = FeedManager.appModel!!
        val preRoll = unplayedPreRoll()
        // In this build only the play button triggers a pre-roll; the Main and Splash triggers
        // never do.
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.Main))
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.Splash))
        assertTrue(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.PlayBtn))

        PreRollHelper.preRollComplete()
        // After completion the same URLs no longer launch.
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.PlayBtn))
        FeedManager.appModel = feed.copy(preroll = preRoll.copy(video = preRoll.video + "&new"))
        // A change to either URL counts as a new pre-roll and launches again.
        assertTrue(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.PlayBtn))

        FeedManager.appModel = feed.copy(preroll = PreRollModel(audio = "", video = ""))
        // Empty URLs and a missing pre-roll both count as no content.
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.PlayBtn))
        FeedManager.appModel = feed.copy(preroll = null)
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollTrigger.PlayBtn))
    }
}
