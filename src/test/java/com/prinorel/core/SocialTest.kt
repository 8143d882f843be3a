/*
 * Checks the social buttons in two places, and identifies each button by the activity intent its
 * click starts. On the social page there is one labelled button per social item, clicked in feed
 * order. In bottom-bar mode the test rebuilds the drawer, scrolls its lists to the end so the
 * footer is laid out, and clicks the two icons in the footer.
 */
package com.prinorel.core

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlazo.models.menuItems.PageType
import com.prinorel.core.ui.NavDrawerConfig
import com.prinorel.core.ui.views.DrawerSocialButtonsView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SocialTest {

    /** One button per social item, each opening its web page, SMS, e-mail chooser or dialler. */
    @Test
    fun socialPageButtonsOpenTheirApps() {
        val main = openMenuPage(PageType.SOCIAL)
        val buttons = main.findViewById<LinearLayout>(R.id.social_btns_container_ll)
        // Each child is clicked in turn and paired with its label. The expected list below
        // therefore also fixes the order of the buttons.
        val opened = (0 until buttons.childCount).map { i ->
            val button = buttons.getChildAt(i)
            button.performClick()
            button.findViewById<TextView>(R.id.social_btn_label).text.toString() + ": " + describeStartedActivity()
        }
        // The e-mail item goes through a chooser. The phone item uses DIAL, which opens the
        // dialler without placing a call.
        assertEquals(
            listOf(
                "Facebook: android.intent.action.VIEW https://facebook.com/prinorel",
                "Instagram: android.intent.action.VIEW https://instagram.com/prinorel",
                "Text the studio: android.intent.action.VIEW sms:5550101",
                "E-mail us: chooser android.intent.action.SENDTO mailto:studio@prinorel.example",
                "Call the studio: android.intent.action.DIAL tel://5550100",
            ),
            opened,
        )
    }

    /**
     * Depth-first walk of the view tree: the view itself comes first, then the whole subtree of
     * each child, so every view under the root is listed.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** In bottom-bar mode the More drawer's footer shows only the featured social items. */
    @Test
    fun bottomBarDrawerFooterShowsFeaturedSocialItems() {
        val main = openMenuPage(PageType.PLAYER)
        NavDrawerConfig(main, main.findViewById<BottomNavigationView>(R.id.btmNavBar), true).build()
        // the footer is the drawer list's last entry: scroll the drawer lists to their ends
        all(main.window.decorView).filterIsInstance<RecyclerView>().forEach { list -> list.adapter?.let { list.scrollToPosition(it.itemCount - 1) } }
        // The condition never holds, so this only lets the scroll and layout work run for the
        // given span.
        idleUntil(1_000) { false }
        // single() fails if no footer is laid out or if more than one is.
        val footer = all(main.window.decorView).filterIsInstance<DrawerSocialButtonsView>().single()
        val icons = footer.findViewById<RecyclerView>(R.id.btnContainer)
        // Only two of the social items are featured, so the footer holds two entries, not the five
        // buttons on the social page.
        assertEquals(2, icons.adapter!!.itemCount)
        val opened = (0 until 2).map { i ->
            icons.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.socialBtnImv).performClick()
            describeStartedActivity()
        }
        assertEquals(listOf("android.intent.action.VIEW https://facebook.com/prinorel", "android.intent.action.VIEW https://instagram.com/prinorel"), opened)
    }
}
