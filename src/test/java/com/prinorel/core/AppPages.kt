package com.prinorel.core

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.services.PlayerService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.PodcastFragment
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.PreRollHelper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.mikepenz.materialdrawer.R as DrawerR

/** Starts the main screen on station 1 (pre-roll done) and opens the page of that type as the drawer does. */
internal fun openMenuPage(type: PageType): MainActivity {
    // Marked done before the activity is built, so setup() does not wait on a pre-roll.
    PreRollHelper.preRollComplete()
    StationManager.changeStation(0)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, type)!!)
    // Attaches the selected page's fragment now, rather than on a later looper pass.
    main.supportFragmentManager.executePendingTransactions()
    // The condition is never true, so this always runs the looper for the full 200 ms. The false
    // it returns is ignored.
    idleUntil(200) { false }
    return main
}

/** What the next started activity opens: "action scheme:part", or for a chooser "chooser " and the chosen intent's. */
internal fun describeStartedActivity(): String? {
    // Each call takes one entry off the started-activity queue. Null when nothing was started.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    val what = { i: Intent -> "${i.action} ${i.data?.scheme}:${i.data?.schemeSpecificPart}" }
    // A chooser carries the real intent in EXTRA_INTENT. That inner intent is the one described.
    if (intent.action != Intent.ACTION_CHOOSER) return what(intent)
    @Suppress("DEPRECATION")
    return "chooser " + what(intent.getParcelableExtra(Intent.EXTRA_INTENT)!!)
}

/** "Action stream-url" of the app's next start of PlayerService (other services' starts skipped), or null. */
internal fun nextPlayerStart(): String? {
    while (true) {
        // Each call consumes one started service. Starts of other services are skipped here, and
        // they are then gone from the queue.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
        if (intent.component?.className != PlayerService::class.java.name) continue
        // A start without a URL leaves a trailing space, which trim() drops. A plain stop reads
        // "Stop".
        @Suppress("DEPRECATION")
        return "${(intent.getSerializableExtra("EXTRA_ACTION") as PlayerAction).name} ${intent.getStringExtra("EXTRA_SOURCE_URL") ?: ""}".trim()
    }
}

/**
 * Only the attached children are searched, so rows not laid out (scrolled off) are never found.
 */
internal fun RecyclerView.rowWithText(id: Int, text: String): View? =
    (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text }

/** Opens the "Morning Show" section as a user does: drawer, "On Demand", then the section. */
internal fun openMorningShow(main: MainActivity): Fragment {
    val drawerList = main.findViewById<RecyclerView>(DrawerR.id.material_drawer_recycler_view)
    // The drawer list sits some levels below the DrawerLayout. The climb stops only at the first
    // DrawerLayout ancestor.
    var layout = drawerList.parent
    while (layout !is DrawerLayout) layout = layout.parent
    // false opens the drawer without animation, so its rows can bind on the next looper passes.
    layout.openDrawer(GravityCompat.START, false)
    for (name in listOf("On Demand", "Morning Show")) {
        // "Morning Show" only appears after "On Demand" is clicked, so each row is awaited before
        // its click.
        assertTrue(idleUntil { drawerList.rowWithText(DrawerR.id.material_drawer_name, name) != null })
        drawerList.rowWithText(DrawerR.id.material_drawer_name, name)!!.performClick()
    }
    // The section is opened by a fragment transaction, so the fragment is awaited, not read at
    // once.
    assertTrue(idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PodcastFragment })
    return main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
}
