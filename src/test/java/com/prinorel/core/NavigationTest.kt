/*
 * Checks navigation against the stub feed. In drawer mode, the drawer must list each station's
 * menu and every entry must open the expected fragment or outside activity. In bottom-bar mode,
 * the first entries become buttons followed by "More", and the remaining entries go into a second
 * drawer. The launch state, meaning a first launch or a launch from a notification, decides the
 * first page shown. Tests share state through StationManager, FeedManager and SyteTorSkinsApp, so
 * each sets that state before launchMain, and tests that replace the feed restore it in finally.
 */
package com.prinorel.core

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlazo.FeedManager
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.DrawerDriver.click
import com.prinorel.core.DrawerDriver.items
import com.prinorel.core.DrawerDriver.launchMain
import com.prinorel.core.DrawerDriver.lists
import com.prinorel.core.DrawerDriver.name
import com.prinorel.core.DrawerDriver.page
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.NavDrawerConfig
import com.prinorel.core.ui.fragments.*
import com.sytetor.core.NotificationOpenedHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun drawerListsTheStationMenuAndEveryEntryOpensItsPage() {
        StationManager.changeStation(0)
        SyteTorSkinsApp.wasLaunchedFromNotification = false
        val main = launchMain()
        val list = lists(main).single()
        // The drawer's first item has no matching menu entry, so it is dropped. The remaining
        // names must equal the station's menu titles in order.
        assertEquals(AppModelHelper.getMenuItemsByStation(0)!!.map { it.title }, items(list).drop(1).map { name(it, list) })

        // Tapping every entry, header excluded; "On Demand" expands into its two shows on the way.
        val opened = ArrayList<String>()
        // Starts at 1 to skip that first item.
        var position = 1
        // The size is read again on each pass, because tapping an expandable entry inserts its
        // children and the list grows.
        while (position < items(list).size) {
            click(list, position)
            val item = items(list)[position]
            // Outside apps show up as recorded starts. Taking the start off the queue here keeps
            // it from being counted for the next entry.
            val outside = shadowOf(app).nextStartedActivity
            if (outside != null) {
                assertEquals(Intent.ACTION_VIEW, outside.action)
                opened.add("${name(item, list)}=${outside.data}")
            } else if (item.tag != null) {
                val page = page(main)!!
                // Only MenuItemModel tags are compared with the fragment's model; for other tags
                // only the page class is recorded.
                if (item.tag is MenuItemModel) assertEquals(item.tag, (page as BaseMenuFragment).menuItemModel)
                opened.add("${name(item, list)}=${page.javaClass.simpleName}")
            }
            position++
        }
        // "Morning Show" and "Evening Talk" are the two shows under "On Demand", both opening
        // PodcastFragment. "Donate" and "Text the studio" leave the app through VIEW intents
        // carrying their URIs.
        assertEquals(listOf(
            "Live Radio=RadioPlayerFragment", "Recent Songs=RecentSongsFragment", "Morning Show=PodcastFragment",
            "Evening Talk=PodcastFragment", "Shout-out=ShoutOutFragment", "Stations=MultiStationsFragment",
            "Alarm=AlarmFragment", "Sleep Timer=SleepTimerFragment", "Social=SocialFragment", "Contact=ContactFragment",
            "Notices=NoticesFragment", "Bible Verses=BibleVersesFragment", "Cassette=CassetteFragment",
            "Schedule=WebViewFragment", "Concerts=WebViewFragment", "Donate=https://www.prinorel.example/donate",
            "Text the studio=sms:5550101", "About the app=DeveloperFragment"
        ), opened)
    }

    @Test
    fun bottomBarModeShowsThreeButtonsMoreAndTheRestInTheMoreDrawer() {
        StationManager.changeStation(1) // station 2 lists its player fourth
        val main = launchMain()
        val bottomBar = main.findViewById<BottomNavigationView>(R.id.btmNavBar)
        // Builds the navigation again with the third argument true, the mode whose bottom bar this
        // test reads.
        NavDrawerConfig(main, bottomBar, true).build()
        idleUntil(300) { false }
        val menu = bottomBar.menu
        // Station 1's first three entries get buttons and "More" comes fourth. The player, listed
        // fourth, is not among the buttons.
        assertEquals(listOf("Recent Songs", "On Demand", "Shout-out", "More"), (0 until menu.size()).map { menu.getItem(it).title.toString() })

        // The "More" drawer is the last list found, after the main drawer.
        val more = lists(main).last()
        val names = items(more).mapNotNull { name(it, more) }
        val rest = AppModelHelper.getMenuItemsByStation(1)!!.drop(3).map { it.title }
        // Worked example: rest begins at the fourth entry, which is "Live Radio". The More drawer
        // shows "Live Radio", then the added "Stations", then rest.drop(1).
        assertEquals(listOf("Live Radio", "Stations") + rest.drop(1), names)

        // Bottom-bar items are looked up by their PageType id.
        bottomBar.selectedItemId = PageType.SHOUTOUT.id
        idleUntil(300) { false }
        assertTrue(page(main) is ShoutOutFragment)
        click(more, names.indexOf("Stations")) // the entry added after the player
        assertTrue(page(main) is MultiStationsFragment)
        click(more, names.indexOf("Live Radio"))
        assertTrue(page(main) is RadioPlayerFragment)
        // Opening the player from More keeps station index 1.
        assertEquals(1, StationManager.currentStation.stationInd)
    }

    @Test
    fun bottomBarModeWithAStationOfTwoEntriesShowsThemAndMore() {
        StationManager.changeStation(0)
        val main = launchMain()
        val feed = FeedManager.appModel!!
        // Keeps only the player and recent-songs entries of station 0.
        val two = feed.menuItems[0].filter { it.pageType == PageType.PLAYER || it.pageType == PageType.RECENT_SONGS }
        // Only station 0's menu is replaced; the other stations keep theirs.
        FeedManager.appModel = feed.copy(menuItems = listOf(two) + feed.menuItems.drop(1))
        try {
            val bottomBar = main.findViewById<BottomNavigationView>(R.id.btmNavBar)
            NavDrawerConfig(main, bottomBar, true).build()
            val menu = bottomBar.menu
            // With just two entries, both get buttons and "More" still follows.
            assertEquals(listOf("Live Radio", "Recent Songs", "More"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        } finally {
            FeedManager.appModel = feed
        }
    }

    @Test
    fun firstLaunchOpensTheStationSelectorAndANotificationLaunchOpensNotices() {
        StationManager.changeStation(0)
        SyteTorSkinsApp.wasLaunchedFromNotification = false
        // With no station chosen yet, the launch must open the station selector.
        StationManager.stationNotChosen = true
        assertTrue(page(launchMain()) is MultiStationsFragment)

        StationManager.changeStation(0)
        // Opening a notification, even with no data, makes the next launch open Notices. That
        // launch then clears wasLaunchedFromNotification, as checked below.
        NotificationOpenedHandler().notificationOpened(null)
        assertTrue(page(launchMain()) is NoticesFragment)
        assertFalse(SyteTorSkinsApp.wasLaunchedFromNotification)
        // The next launch opens the usual page again.
        assertTrue(page(launchMain()) is RadioPlayerFragment)
    }
}
