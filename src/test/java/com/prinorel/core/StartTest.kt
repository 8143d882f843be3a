/*
 * Tests app start-up and the feed rules behind it. The checks cover what the application object
 * set up, and the splash screen fetching the feed from the local station server and opening the
 * main screen. They also cover saving the fetched feed so that a later load prefers it over the
 * bundled JSON, and moving on when the fetch fails. The last test feeds FeedManager directly: a
 * valid feed, empty input, cut-short input, an unknown page type and station numbering. The feed
 * state and the server are shared across tests, so each test that changes them restores the
 * bundled feed with clearCached = true or restarts the server.
 */
package com.prinorel.core

import android.content.Intent
import android.widget.ImageView
import com.google.firebase.FirebaseApp
import com.norlazo.FeedManager
import com.norlazo.models.menuItems.InternalWebMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.chromecast.helpers.ChromeCastManager
import com.prinorel.core.network.requests.FetchFeedRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.services.LocaleService
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use reads the current application rather than one captured when the test
     * class was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the launcher screen until it has opened the next screen, then a little longer. */
    private fun runSplash(intent: Intent? = null): Pair<SplashActivity, List<Intent>> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val started = ArrayList<Intent>()
        // nextStartedActivity takes the next intent off the queue, so each start is collected
        // exactly once.
        idleUntil(15_000) { shadowOf(app).nextStartedActivity?.let { started.add(it) }; started.isNotEmpty() }
        // The condition never holds, so this waits the full span. Any second start in that time
        // still lands in the list, and the callers assert that the list holds exactly one entry.
        idleUntil(2_500) { shadowOf(app).nextStartedActivity?.let { started.add(it) }; false }
        return splash to started
    }

    @Test
    fun appStartsAndTheSplashSavesTheLatestFeedThenOpensTheMainScreen() {
        // What the app object set up.
        assertEquals("1", FeedManager.appModel!!.configVersion)
        assertNotNull(SyteTorSkinsApp.appDatabase!!.openHelper)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        assertEquals("en", LocaleService.getValue())
        assertEquals("CC1AD845", ChromeCastManager.getInstance().appId)

        StationServer.start()
        val (splash, started) = runSplash()
        assertNotNull(splash.findViewById<ImageView>(R.id.splash_imv).drawable)
        // The list must hold exactly the main activity: no other screen and no second start.
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
        assertTrue(splash.isFinishing)
        assertEquals("2", FeedManager.appModel!!.configVersion)
        // Saved: the next start reads it before the bundled feed.
        FeedManager.load(app, app.getString(R.string.local_json))
        assertEquals("2", FeedManager.appModel!!.configVersion)
    }

    @Test
    fun aFeedErrorStillMovesOnAndTheNextStartGetsTheLatest() {
        StationServer.start()
        var error: Exception? = null
        // A missing file must reach onError with the HTTP status in its message. onSuccess is left
        // empty because it is not expected to run.
        FetchFeedRequest(StationServer.url("feed/missing.json")).addCallback(object : RequestCallback<String> {
            override fun onSuccess(result: String) {}
            override fun onError(e: Exception) { error = e }
        }).execute()
        assertTrue(idleUntil { error != null })
        assertTrue(error!!.message!!.contains("404"))

        // With the server stopped, the splash's own fetch fails. The finally block restarts the
        // server, so the rest of this test and later tests can reach it.
        StationServer.stop()
        try {
            // A feed an earlier start fetched may be replayed to this one; its own fetch fails.
            val (_, started) = runSplash()
            assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
        } finally {
            StationServer.start()
        }
        // The failed fetch does not end later ones: the next start gets the latest feed again.
        FeedManager.load(app, app.getString(R.string.local_json), clearCached = true)
        assertEquals("1", FeedManager.appModel!!.configVersion)
        runSplash()
        assertEquals("2", FeedManager.appModel!!.configVersion)
    }

    @Test
    fun feedRulesSavedCopyFirstUnknownPagesAndStationNumbers() {
        // Two station lists. The first holds a player entry and an entry with an unknown page
        // type; the second holds one player entry.
        val feed = """{"configVersion":"7","appName":"A","appName2":"A","colors":{},"menuItems":[
            [{"title":"One","pageType":"PLAYER","iconKey":"icon_radio","station":{"stationName":"S1"}},
             {"title":"New","pageType":"SOMETHING_NEW","iconKey":"icon_radio"}],
            [{"title":"Two","pageType":"PLAYER","iconKey":"icon_radio","station":{"stationName":"S2"}}]]}"""
        try {
            // Only this first call yields a model worth saving. The two calls after it must leave
            // both the current model and the saved copy unchanged.
            FeedManager.updateIfNecessary(app, feed)
            FeedManager.updateIfNecessary(app, "null") // parses to nothing: neither used nor saved
            // The first 60 characters stop mid-object, so the text cannot parse as a full feed.
            FeedManager.updateIfNecessary(app, feed.take(60)) // cut short: neither used nor saved
            FeedManager.load(app, app.getString(R.string.local_json))
            assertEquals("7", FeedManager.appModel!!.configVersion)
            // Station indices follow the order of the lists in the feed: 0 for the first, 1 for
            // the second.
            assertEquals(listOf(0, 1), AppModelHelper.getStations().map { it.stationInd })
            assertEquals("S2", AppModelHelper.getStationName(1))
            // An unknown page type still gives an entry (a placeholder web page), not a hole in the menu.
            assertEquals(PageType.WEB_PAGE, (AppModelHelper.getMenuItemsByStation(0)!![1] as InternalWebMenuItemModel).pageType)
        } finally {
            // Restores the bundled feed even when an assertion above fails, so later tests start
            // from version "1".
            FeedManager.load(app, app.getString(R.string.local_json), clearCached = true)
        }
        assertEquals("1", FeedManager.appModel!!.configVersion)
        // The unknown entry came only from the test feed, so it must be gone once the bundled feed
        // is back.
        assertFalse(AppModelHelper.getMenuItemsByStation(0)!!.any { it.title == "New" })
    }
}
