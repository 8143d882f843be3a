/*
 * Helpers that start MainActivity against the stub station server with the pre-roll marked
 * complete. They find the MaterialDrawer RecyclerViews by walking the view tree, read their
 * FastAdapter items and names, and tap entries by position. Tests call launchMain first, then
 * lists, then items, name and click. After a tap, page shows which fragment the fragment container
 * holds.
 */
package com.prinorel.core

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.PreRollHelper
import org.robolectric.Robolectric
import stubs.station.StationServer

/** Opens the main screen and works its MaterialDrawer lists the way a user's taps do. */
object DrawerDriver {
    fun launchMain(intent: android.content.Intent? = null): MainActivity {
        // The server and pre-roll state are set before the activity is built, so MainActivity's
        // setup already sees them.
        StationServer.start()
        PreRollHelper.preRollComplete()
        // The condition is never true, so this simply runs the main looper for 500 ms and lets
        // work posted during setup finish.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idleUntil(500) { false } }
    }

    /** Every drawer list on the screen, in the order the drawers were built. */
    fun lists(activity: MainActivity): List<RecyclerView> {
        val out = ArrayList<RecyclerView>()
        fun walk(v: View) {
            // The walk is depth-first and goes into every ViewGroup, so lists are collected in
            // view-tree order.
            if (v is RecyclerView && v.id == com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    @Suppress("UNCHECKED_CAST")
    fun items(list: RecyclerView): List<IDrawerItem<*, *>> =
        (list.adapter as FastAdapter<IDrawerItem<*, *>>).let { a -> (0 until a.itemCount).map { a.getItem(it) } }

    /**
     * Returns null for items that are not Nameable.
     */
    fun name(item: IDrawerItem<*, *>, list: RecyclerView): String? = (item as? Nameable<*>)?.name?.getText(list.context)

    /** Scrolls the entry into view, binds it and taps it. */
    fun click(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // A RecyclerView binds only rows near the screen, so this waits up to 2 s for the holder.
        // The !! below fails the call if the row never bound.
        idleUntil(2_000) { list.findViewHolderForAdapterPosition(position) != null }
        // The 300 ms of looper time after the tap let a fragment change or activity start appear
        // before the caller checks.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.also { it.performClick(); idleUntil(300) { false } }
    }

    /**
     * Null when nothing is in the container.
     */
    fun page(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
}
