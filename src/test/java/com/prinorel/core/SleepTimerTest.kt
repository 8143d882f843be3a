/*
 * Drives the sleep-timer page of the main screen through its single start/cancel button. The first
 * test checks three cases in order: a click with no time picked is refused, a one-hour countdown
 * is cancelled and reset, and a five-second timer ends running playback. The helper's timeout, the
 * player state and the chosen station are process-wide, so the test sets them before it builds the
 * activity, and tearDown clears them afterwards. The second test draws the button's shape after a
 * tinted copy of it has been made.
 */
package com.prinorel.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.SleepTimerFragment
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.SleepTimerHelper
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.getDrawableWithTint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own runner;
     * tearDown closes it.
     */
    private val player = PlayerServiceRunner()

    @After
    fun tearDown() {
        // The timeout lives in a shared object and outlives the activity. It is cancelled here so
        // that a timer left running by a failed assertion does not carry its value into the next
        // test.
        SleepTimerHelper.cancel()
        player.close()
    }

    @Test
    fun timerCountsDownAndStopsPlaybackCancelResetsAndZeroIsRefused() {
        StationServer.start()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.SLEEP_TIMER)!!)
        // The page is swapped in after processSelection returns, so the test polls for the
        // fragment before it reads any of its views.
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SleepTimerFragment })
        val page = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        val button = page.findViewById<Button>(R.id.start_cancel_sleep_timer_btn)
        val label = page.findViewById<TextView>(R.id.sleep_countdown_tv)
        fun picker(id: Int) = page.findViewById<NumberPicker>(id)

        // All pickers are still at zero, so this click is refused. The toast appears, the timeout
        // stays 0 and the button keeps its Start label.
        button.performClick()
        assertEquals("Pick a time first", ShadowToast.getTextOfLatestToast())
        assertEquals(0L, SleepTimerHelper.sleepTimeoutMillis)
        assertEquals("Start", button.text.toString())

        picker(R.id.hour_picker).value = 1
        button.performClick()
        // A one-hour timer is 3600 s, shown as 01:00:00. Once a few seconds have ticked, the label
        // reads 00:59:5x, which is what the prefix checks.
        assertTrue(idleUntil { label.visibility == View.VISIBLE && label.text.startsWith("00:59:5") })
        assertEquals("Cancel", button.text.toString())
        button.performClick()
        assertEquals(0L, SleepTimerHelper.sleepTimeoutMillis)
        // Cancelling must also restore the picker panel and put the hour picker back to 0, not
        // only stop the countdown.
        assertEquals(listOf("Start", View.VISIBLE, 0), listOf(button.text.toString(), page.findViewById<View>(R.id.time_picker_rl).visibility, picker(R.id.hour_picker).value))

        fireRadioAction(PlayerAction.Play)
        // Playback must already be running, so that the timer's end can be seen stopping it.
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing })
        // The cancel above reset the hour picker to 0, so this timer is only 5 seconds.
        picker(R.id.sec_picker).value = 5
        button.performClick()
        val shown = mutableListOf<String>()
        assertTrue(player.runUntil {
            // Each label text is kept once, in the order shown. A repeated reading between ticks
            // adds nothing.
            if (label.visibility == View.VISIBLE && shown.lastOrNull() != label.text.toString()) shown += label.text.toString()
            // The poll ends once the runner holds no service, which is how the timer's expiry
            // shows here.
            player.service == null
        })
        assertEquals(State.Idle, PlayerStateService.getValue()!!.state)
        // The labels are fixed-width "HH:MM:SS" strings, so they sort like the times they show.
        // Readings such as "00:00:04" then "00:00:03" already sort descending, which proves the
        // label only counted down.
        assertTrue(shown.size >= 2 && shown.first().startsWith("00:00:0") && shown == shown.sortedDescending())
        assertEquals(listOf("Start", View.GONE), listOf(button.text.toString(), label.visibility))
    }

    /** Tinting the page's button shape leaves the shape itself as it is for every other view that loads it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tintingTheButtonShapeLeavesOtherUsesAlone() {
        // The test runs in native graphics mode so that drawing onto the bitmap writes real pixels
        // that can be read back.
        val app = RuntimeEnvironment.getApplication()
        // The tinted drawable is thrown away. Only its effect on later loads of the same resource
        // is under test.
        getDrawableWithTint(R.drawable.set_alarm_button_bg, Color.RED)
        val plain = AppCompatResources.getDrawable(app, R.drawable.set_alarm_button_bg)!!
        val pixels = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        plain.setBounds(0, 0, 40, 40)
        plain.draw(Canvas(pixels))
        // The centre pixel of the 40x40 drawing must still be the shape's plain colour, not red.
        assertEquals(Color.parseColor("#1565C0"), pixels.getPixel(20, 20))
    }
}
