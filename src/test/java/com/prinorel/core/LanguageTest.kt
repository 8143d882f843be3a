/*
 * Drives the language switch end to end. It starts the splash and main screen against the stub
 * station server, then taps the drawer's SegmentedButtonGroup to switch to Spanish. It follows the
 * restart through the splash back into a main screen, then switches back to English. At each step
 * it checks LocaleService's value and the feed's first menu title. Robolectric only records the
 * activities the app asks to start, so startedScreens collects those intents and the test builds
 * each screen itself. A second test clears chromecast from the feed and checks the toolbar still
 * offers Spanish. Both tests put shared state back in finally blocks.
 */
package com.prinorel.core

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.norlazo.FeedManager
import com.prinorel.core.services.LocaleService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The screens the app asks to open next, letting the clock run past the splash's delay. */
    private fun startedScreens(): List<Intent> {
        val started = ArrayList<Intent>()
        // Each nextStartedActivity call takes one recorded intent off the queue, so collect must
        // run again and again to catch every start.
        val collect = { shadowOf(app).nextStartedActivity?.let { started.add(it) } }
        // Waits up to 15 s for the first start, which covers the splash's delay.
        idleUntil(15_000) { collect(); started.isNotEmpty() }
        // Keeps collecting for another 2.5 s with a condition that never holds. A second,
        // unexpected start is then caught, and the callers' single() fails.
        idleUntil(2_500) { collect(); false }
        return started
    }

    /**
     * The first entry of the first station's menu; its title follows the feed's language, e.g.
     * "Live Radio" in English, "Radio en vivo" in Spanish.
     */
    private fun firstTitle() = FeedManager.appModel!!.menuItems[0][0].title

    private fun toggle(main: MainActivity, position: Int) {
        val group = main.window.decorView.findViewById<SegmentedButtonGroup>(R.id.locale_tgl_btn)
        assertEquals(View.VISIBLE, group.visibility)
        // With two buttons, the other one must be selected before the tap. For example, toggling
        // to position 1 requires position 0 to be selected.
        assertEquals(1 - position, group.position)
        group.getChildAt(position).performClick()
    }

    @Test
    fun theDrawerToggleSwitchesToSpanishRestartsFromTheSplashAndBack() {
        StationServer.start()
        StationManager.changeStation(0)
        // The app as a user starts it: the splash, then the main screen.
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The main screen is built from the exact intent the splash started, so its extras reach
        // it.
        val main = Robolectric.buildActivity(MainActivity::class.java, startedScreens().single()).setup().get()
        first.destroy()
        try {
            toggle(main, 1)
            assertEquals("es", LocaleService.getValue())
            assertEquals("Radio en vivo", firstTitle())
            // Switching the language finishes the current main screen, and the app's next start
            // must be the splash.
            assertTrue(main.isFinishing)
            val restart = startedScreens().single()
            assertEquals(SplashActivity::class.java.name, restart.component!!.className)
            // The restart must carry EXTRA_LOCALE_CHANGE as true; the splash built from it is then
            // expected to show the wait message.
            assertTrue(restart.getBooleanExtra(SplashActivity.EXTRA_LOCALE_CHANGE, false))

            // The restart shows the wait message, fetches the Spanish feed and opens one main screen.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
            assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_pls_wait).visibility)
            val again = startedScreens().single()
            assertEquals(MainActivity::class.java.name, again.component!!.className)
            assertEquals("Radio en vivo", firstTitle())
            // The Spanish feed is expected to carry no advertising.
            assertNull(FeedManager.appModel!!.advertising)

            val spanish = Robolectric.buildActivity(MainActivity::class.java, again).setup().get()
            toggle(spanish, 0)
        } finally {
            // Even if an assertion failed, the locale goes back to English, so later tests in this
            // process see English.
            if (LocaleService.getValue() != "en") LocaleService.changeLocale(main, "en")
        }
        assertEquals("en", LocaleService.getValue())
        assertEquals("Live Radio", firstTitle())
        // Choosing the language already in use changes nothing.
        shadowOf(app).clearNextStartedActivities()
        val english = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        LocaleService.changeLocale(english, "en")
        // Choosing the language already in use must neither finish the screen nor start one.
        assertTrue(!english.isFinishing && shadowOf(app).nextStartedActivity == null)
    }

    @Test
    fun withoutCastingTheToolbarStillOffersTheOtherLanguage() {
        StationServer.start()
        StationManager.changeStation(0)
        val feed = FeedManager.appModel!!
        // A copy of the feed with no chromecast stands for a station setup without casting.
        FeedManager.appModel = feed.copy(chromecast = null)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idleUntil(300) { false }
            val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
            assertEquals(true, menu.findItem(R.id.locale_switch_es)?.isVisible)
            // With no chromecast the cast item must be absent from the menu, not merely hidden.
            assertNull(menu.findItem(R.id.media_route_menu_item))
        } finally {
            // Restores the shared feed for later tests.
            FeedManager.appModel = feed
        }
    }
}
