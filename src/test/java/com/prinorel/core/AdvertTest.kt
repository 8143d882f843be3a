package com.prinorel.core

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.norlazo.FeedManager
import com.norlazo.models.AdvertisingModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.DrawerDriver.launchMain
import com.prinorel.core.DrawerDriver.page
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.fragments.RadioPlayerFragment
import com.prinorel.core.ui.views.AdvertHeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdvertTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The markup the WebView shows: loadData reads base64 data as such, other data as a URL (escapes decoded, cut at '#'). */
    private fun shownMarkup(web: WebView): String = shadowOf(web).lastLoadData.let {
        if (it.encoding == "base64") String(Base64.decode(it.data, Base64.DEFAULT)) else Uri.decode(it.data.substringBefore('#'))
    }

    @Test
    fun theRadioPageShowsTheStationAdvertAndItsLinksOpenTheBrowser() {
        // Station 0 is chosen before launch so the radio page shows the first advert of the feed.
        StationManager.changeStation(0)
        val main = launchMain()
        val player = page(main) as RadioPlayerFragment
        assertEquals(View.VISIBLE, player.requireView().findViewById<View>(R.id.advert_header).visibility)
        val web = player.requireView().findViewById<WebView>(R.id.advert_wbv)
        val ad = FeedManager.appModel!!.advertising!![0].adCode
        assertEquals(ad, shownMarkup(web))

        val client = shadowOf(web).webViewClient
        // The link under test is the first single-quoted href in the advert code.
        val link = Regex("href='([^']+)'").find(ad!!)!!.groupValues[1]
        // The link carries a query, so the comparison below also checks that the query reaches the
        // browser unchanged.
        assertTrue(link.contains("&oadest"))
        // True means the WebView does not load the link itself; it goes to the browser instead.
        assertTrue(client.shouldOverrideUrlLoading(web, link))
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(link, browser.dataString)
        // Other links neither open anything nor load in the advert.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8931/images/ad-banner.png"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun anAdvertWithCssColoursAndPercentagesIsShownWhole() {
        StationManager.changeStation(0)
        val feed = FeedManager.appModel!!
        // Markup with '#' colours and a '%' sign would be cut at '#' or read as escapes if it were
        // shown as plain URL data. It must come back whole.
        val ad = "<html><body style='margin:0;background:#FFCC00'><p style='color:#0D47A1'>50% off this week</p></body></html>"
        FeedManager.appModel = feed.copy(advertising = listOf(AdvertisingModel(ad)))
        try {
            assertEquals(ad, shownMarkup(AdvertHeaderView(app).findViewById(R.id.advert_wbv)))
        } finally {
            // Restored in finally so later tests see the original feed even when the assertion
            // fails.
            FeedManager.appModel = feed
        }
    }

    @Test
    fun aStationPastTheAdvertListGetsTheFirstAndAFeedWithoutAdvertsShowsNone() {
        StationManager.changeStation(0)
        val main = launchMain()
        fun openPlayer(): View {
            // Station 1 has no advert of its own, so it must fall back to the first one.
            StationManager.changeStation(1)
            main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(1, PageType.PLAYER)!!)
            // The condition never holds, so this waits the full 300 ms for the page to settle.
            idleUntil(300) { false }
            return page(main)!!.requireView().findViewById(R.id.advert_header)
        }
        val header = openPlayer()
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals(FeedManager.appModel!!.advertising!![0].adCode, shownMarkup(header.findViewById(R.id.advert_wbv)))
        try {
            // This feed has no adverts, so the header must be hidden.
            FeedManager.load(app, "feed_es.json", clearCached = true)
            assertEquals(View.GONE, openPlayer().visibility)
        } finally {
            // Reloads the default feed so later tests start from it.
            FeedManager.load(app, app.getString(R.string.local_json), clearCached = true)
            StationManager.changeStation(0)
        }
    }
}
