/*
 * Checks how web-type menu entries open. Some show their address in a WebView page inside the app,
 * and others start a VIEW intent outside it. The featured entry's drawer row loads an image, and
 * the developer entry opens its own page. The open helper selects an entry as the drawer does and
 * reads back the address last loaded into the WebView. The outside helper takes the next started
 * activity off the queue, so each call sees only what opened since the last one.
 */
package com.prinorel.core

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.webkit.WebView
import android.widget.ImageView
import com.norlazo.models.menuItems.ExternalWebMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.DrawerDriver.click
import com.prinorel.core.DrawerDriver.items
import com.prinorel.core.DrawerDriver.launchMain
import com.prinorel.core.DrawerDriver.lists
import com.prinorel.core.DrawerDriver.page
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.DeveloperFragment
import com.prinorel.core.ui.fragments.WebViewFragment
import com.prinorel.core.ui.views.CustomDrawerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The menu entry of that type in station 0's list. The !! fails the test if the feed has none.
     */
    private fun item(type: PageType) = AppModelHelper.getMenuItemModelByType(0, type)!!

    /** Opens the entry as the drawer does; returns the url shown in the app, if any. */
    private fun open(main: MainActivity, entry: MenuItemModel): String? {
        main.navigationConfig!!.processSelection(entry)
        // The condition never holds, so this only lets the page swap run for a short span.
        idleUntil(300) { false }
        // Gives null when the current page is not a WebViewFragment or its view is not a WebView.
        return ((page(main) as? WebViewFragment)?.view as? WebView)?.let { shadowOf(it).lastLoadedUrl }
    }

    /**
     * Gives null when nothing was started. Otherwise it first asserts that the intent is a VIEW
     * intent.
     */
    private fun outside(): String? = shadowOf(app).nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString

    @Test
    fun webEntriesShowTheirUrlInsideOrOpenOutsideAndTheFeaturedOneShowsItsImage() {
        StationManager.changeStation(0)
        val main = launchMain()
        assertEquals("http://127.0.0.1:8931/pages/schedule.html", open(main, item(PageType.WEB_PAGE)))
        assertEquals("http://127.0.0.1:8931/pages/concerts.html", open(main, item(PageType.FEATURED_WEB_PAGE)))
        assertEquals("Concerts", main.title)
        // An outside entry leaves the previous in-app page in place, so open still reports the
        // concerts page. The new address arrives as a started activity instead.
        assertEquals("http://127.0.0.1:8931/pages/concerts.html", open(main, item(PageType.EXTERNAL_WEB_PAGE)))
        assertEquals("https://www.prinorel.example/donate", outside())
        open(main, item(PageType.SMS))
        assertEquals("sms:5550101", outside())

        val list = lists(main).single()
        val featured = items(list).indexOfFirst { it is CustomDrawerItem }
        // The featured row is clicked as a drawer row, and its image view is read from the row
        // that click returns.
        val image = click(list, featured).findViewById<ImageView>(R.id.background_container)
        assertTrue(idleUntil { image.drawable is BitmapDrawable })
        // A width of 64 shows that the image was actually decoded, not just that a placeholder
        // drawable was set.
        assertEquals(64, (image.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun externalLinksGetAProtocolAndMalformedOnesOpenNothing() {
        val main = launchMain()
        open(main, ExternalWebMenuItemModel("Give", PageType.EXTERNAL_WEB_PAGE, "icon_donate", "www.prinorel.example/give"))
        assertEquals("http://www.prinorel.example/give", outside())
        open(main, ExternalWebMenuItemModel("Give", PageType.EXTERNAL_WEB_PAGE, "icon_donate", "not a web address"))
        open(main, ExternalWebMenuItemModel("Give", PageType.EXTERNAL_WEB_PAGE, "icon_donate", null))
        // outside() takes any waiting intent, so a single null here shows that neither the
        // malformed address nor the missing one started anything.
        assertNull(outside())
    }

    @Test
    fun theDeveloperEntryOpensTheDeveloperPage() {
        StationManager.changeStation(0)
        val main = launchMain()
        // open only returns an address for a WebViewFragment. This page passes both that check and
        // the DeveloperFragment check below, so it is a WebViewFragment.
        assertEquals("http://127.0.0.1:8931/pages/developer.html", open(main, item(PageType.DEVELOPER)))
        assertTrue(page(main) is DeveloperFragment)
        assertEquals("About the app", main.title)
    }
}
