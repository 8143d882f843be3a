/*
 * Follows one station change end to end. Playback starts on station 0, then the second row of the
 * stations page is clicked. The test checks that the choice is saved, that playback restarts on
 * the second station's stream, and that the latest song changes. Finally it checks that the
 * activity relaunches in a fresh task, that closing the old one starts no service, and that the
 * relaunched screen takes the new station's title. The station, player state and preferences are
 * shared, so they are set before the activity is built.
 */
package com.prinorel.core

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.RecentSongsService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.PreRollHelper
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.fireRadioAction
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
class StationSelectionTest {
    /**
     * A fresh runner for each test instance; tearDown closes it.
     */
    private val player = PlayerServiceRunner()

    @After
    fun tearDown() = player.close()

    @Test
    fun choosingAnotherStationSavesItSwitchesSongsRestartsPlaybackAndRelaunches() {
        StationServer.start()
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        fireRadioAction(PlayerAction.Play)
        // Playback must be running first, so that the switch can be seen restarting it.
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing })

        main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.STATIONS)!!)
        lateinit var list: RecyclerView
        assertTrue(player.runUntil {
            // Until the stations page has been attached, the view is missing. Returning false then
            // just keeps polling.
            list = main.findViewById(R.id.stations_list_rcv) ?: return@runUntil false
            list.childCount == 2
        })
        val buttons = (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.station_selector_btn) }
        // The current station's row reads "Playing" and the other row reads "Play". This shows
        // that row 0 is station 0.
        assertEquals(listOf("Playing", "Play"), buttons.map { it.text.toString() })
        buttons[1].performClick()

        // The default of -1 makes a missing preference fail the check instead of reading as
        // station 0.
        assertEquals(1, SharedPrefsHelper.getInt(SharedPrefsHelper.PREF_KEYS.STATION_SELECTION, -1))
        assertTrue(player.runUntil {
            // Both the stream address and the Playing state must hold together. The first check
            // alone could pass before the new stream starts.
            PlayerStateService.getValue()!!.podCastUri.toString() == StationServer.url("audio/station2.wav?seconds=300") &&
                PlayerStateService.getValue()!!.state == State.Playing
        })
        assertTrue(player.runUntil { RecentSongsService.getLatest()?.title == "River Song" })

        val relaunch = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // An exact match: the relaunch must clear the old task and must carry no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags)
        controller.pause().stop().destroy()
        // peek leaves the queue as it is. After the old activity is torn down, no service start
        // may be waiting.
        assertNull(shadowOf(main.application).peekNextStartedService())
        // Building from the relaunch intent shows what the next screen looks like after the
        // switch.
        val next = Robolectric.buildActivity(MainActivity::class.java, relaunch).setup().get()
        assertEquals("Prinorel Gospel", next.title)
    }
}
