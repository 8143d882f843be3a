package com.prinorel.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IExpandable
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.station.StationServer
import java.io.File

/**
 * Starts the app in its host, as a user does: the launcher activity, through the splash, to the
 * main screen; prints what the main screen shows and writes target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StationServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        // The splash starts MainActivity itself; its intent is captured and MainActivity is built
        // from it, waiting up to 15 s.
        idleUntil(15_000) { next = shadowOf(splash).nextStartedActivity; next != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The condition is never met, so the looper runs the full 3 s and late loads can finish.
        idleUntil(3_000) { false }

        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        println("Title: ${toolbar.title}")
        // Null when the main screen has no drawer, hence the safe calls below.
        val drawerList = main.window.decorView.findViewById<RecyclerView>(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)
        // Every entry the drawer holds, read from its adapter (not only the rows on screen); the
        // shows of a collapsed "On Demand" entry are listed under it.
        @Suppress("UNCHECKED_CAST")
        val adapter = drawerList?.adapter as? FastAdapter<IDrawerItem<*, *>>
        fun nameOf(item: Any?) = (item as? Nameable<*>)?.name?.getText(main)
        println("Menu entries:")
        for (i in 0 until (adapter?.itemCount ?: 0)) {
            val item = adapter!!.getItem(i)
            // Entries with no name, such as dividers, are not printed.
            val name = nameOf(item) ?: continue
            println("  - $name")
            // An expanded entry's sub-items are already adapter items, so they are listed here
            // only when collapsed, to avoid printing them twice.
            if (item is IExpandable<*, *> && !item.isExpanded) item.subItems?.forEach { sub -> nameOf(sub)?.let { println("      - $it") } }
        }
        val page = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        println("Page: ${page?.javaClass?.simpleName}")

        val root = main.window.decorView
        // No real window sizes the views, so the decor view is measured and laid out at 1080 ×
        // 1920 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        // PNG is lossless, so the quality value 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
