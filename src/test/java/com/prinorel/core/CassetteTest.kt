/*
 * Starts the radio through the player service runner, then opens the cassette page. While the
 * radio plays, the page shows the current song and turns its two reels together. On stop the page
 * clears both texts and the reels hold still; a second play sets them turning again. The station
 * and player state are reset first because those services are shared across tests.
 */
package com.prinorel.core

import android.widget.TextView
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.CassetteFragment
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireRadioAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class CassetteTest {
    private val player = PlayerServiceRunner()

    @After
    fun tearDown() = player.close()

    @Test
    fun cassetteShowsTheSongAndTurnsItsReelsWhileTheRadioPlaysAgainAfterAStop() {
        StationServer.start()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fireRadioAction(PlayerAction.Play)
        // runUntil drives the player service until it reports Playing, before the page is opened.
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing })
        main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.CASSETTE_PAGE)!!)
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is CassetteFragment })
        val page = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        val title = page.findViewById<TextView>(R.id.song_title)
        val artist = page.findViewById<TextView>(R.id.song_artist)
        val reel = page.findViewById<android.view.View>(R.id.cassette_big)
        val smallReel = page.findViewById<android.view.View>(R.id.cassette_small)

        // The song and artist are those the stub station server gives for the first station.
        assertTrue(player.runUntil { title.text.toString() == "Morning Light" })
        assertEquals("The Sunbeams", artist.text.toString())
        val start = reel.rotation
        // Compared with the starting angle rather than a fixed value, since only movement matters.
        assertTrue(player.runUntil { reel.rotation != start })
        assertEquals(reel.rotation, smallReel.rotation)

        fireRadioAction(PlayerAction.Stop)
        // Stop must end the service and blank both song fields together.
        assertTrue(player.runUntil { player.service == null && title.text.isEmpty() && artist.text.isEmpty() })
        val stopped = reel.rotation
        idleUntil(500) { false }
        // Half a second of idling with no change shows the reels stopped, not merely slowed.
        assertEquals(stopped, reel.rotation)

        fireRadioAction(PlayerAction.Play)
        // Playing again must move the reel away from the angle where it stopped.
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing && reel.rotation != stopped })
    }
}
