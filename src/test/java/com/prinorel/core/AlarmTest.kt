/*
 * Drives the alarm page of the main screen under Robolectric. The first test sets an alarm through
 * the time picker, reopens the page to see it kept, cancels it, sets it again and fires it, then
 * checks that the radio plays. Before that it resets the station, the player state and the
 * ALARM_SET flag, because these are shared across tests in the process. The second test moves the
 * page to the back stack and checks that its clock refresh sends nothing to RxJava's global error
 * handler. tearDown closes the player runner after each test.
 */
package com.prinorel.core

import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TimePicker
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.AlarmFragment
import com.prinorel.core.ui.fragments.SleepTimerFragment
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.SharedPrefsHelper
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer
import java.util.Calendar
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    /**
     * One runner per test instance, closed by tearDown so a player started when the alarm fires
     * ends with the test.
     */
    private val player = PlayerServiceRunner()

    @After
    fun tearDown() = player.close()

    @Test
    fun alarmIsScheduledKeptCancelledAndPlaysTheRadioWhenItFires() {
        StationServer.start()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        // Cleared so the page opens in its "Set Alarm" state rather than showing an alarm left by
        // an earlier test.
        SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The shadow lets the test read what was scheduled and fire it by hand instead of waiting
        // for the trigger time.
        val alarms = shadowOf(main.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Each call must end on a new AlarmFragment instance (it !== before), so the second visit
        // checks a page that reads the kept alarm back, not the old views.
        fun openPage(): View {
            val before = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
            main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.ALARM)!!)
            assertTrue(idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container).let { it is AlarmFragment && it !== before } })
            return main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        }

        // An hour before now has passed today, so the alarm goes to tomorrow.
        val now = Calendar.getInstance()
        // Gives the hour before the current one: at 09:40 it is 8, and at 00:10 it is (0 + 23) %
        // 24 = 23.
        val hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24
        val expected = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 15); set(Calendar.SECOND, 0)
            // Minute 15 of the previous hour is always 45 to 105 minutes ago, so this always adds
            // a day; Calendar.add rolls over month and year ends.
            if (timeInMillis <= now.timeInMillis) add(Calendar.DAY_OF_MONTH, 1)
        }
        var page = openPage()
        page.findViewById<TimePicker>(R.id.timePicker).apply { currentHour = hour; currentMinute = 15 }
        page.findViewById<Button>(R.id.btnSet).performClick()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // One second of slack allows for the test and the page each reading the clock at a
        // different moment.
        assertTrue(abs(alarm.triggerAtTime - expected.timeInMillis) < 1000)

        page = openPage()
        val picker = page.findViewById<TimePicker>(R.id.timePicker)
        // A kept alarm shows its hour and minute, and the picker stays disabled until the alarm is
        // cancelled.
        assertEquals(listOf(hour, 15, false), listOf(picker.currentHour, picker.currentMinute, picker.isEnabled))
        assertEquals("Cancel Alarm", page.findViewById<Button>(R.id.btnSet).text.toString())
        page.findViewById<Button>(R.id.btnSet).performClick()
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals("Set Alarm", page.findViewById<Button>(R.id.btnSet).text.toString())

        // A second click on the same page schedules the picker's time again, which gives the test
        // an alarm to fire.
        page.findViewById<Button>(R.id.btnSet).performClick()
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        assertTrue(player.runUntil {
            PlayerStateService.getValue()!!.state == State.Playing && PlayerStateService.getValue()!!.contentType == ContentType.Radio
        })
        // Firing the alarm clears the flag, so the next visit to the page starts unset.
        assertFalse(SharedPrefsHelper.getBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET))
    }

    @Test
    fun theClockTickAfterThePageWentToTheBackStackRaisesNothing() {
        val errors = ArrayList<Throwable>()
        // Errors that RxJava cannot deliver to a subscriber go to this global handler; collecting
        // them turns a crash into an assertion.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val main = openMenuPage(PageType.ALARM)
            // The replaced AlarmFragment loses its view but stays on the back stack, which is the
            // state in which its clock keeps ticking.
            main.supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SleepTimerFragment.newInstance()).addToBackStack(null).commit()
            idleUntil(6_000) { false } // past the clock's 5-second refresh
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Restores the default handler so later tests in the same process are unaffected.
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
