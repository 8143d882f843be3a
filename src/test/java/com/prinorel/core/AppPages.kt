package com.prinorel.core

import android.content.Intent
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.services.PlayerService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.PreRollHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the main screen on station 1 (pre-roll done) and opens the page of that type as the drawer does. */
internal fun openMenuPage(type: PageType): MainActivity {
    PreRollHelper.preRollComplete()
    StationManager.changeStation(0)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, type)!!)
    main.supportFragmentManager.executePendingTransactions()
    idleUntil(200) { false }
    return main
}

/** What the next started activity opens: "action scheme:part", or for a chooser "chooser " and the chosen intent's. */
internal fun describeStartedActivity(): String? {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    val what = { i: Intent -> "${i.action} ${i.data?.scheme}:${i.data?.schemeSpecificPart}" }
    if (intent.action != Intent.ACTION_CHOOSER) return what(intent)
    @Suppress("DEPRECATION")
    return "chooser " + what(intent.getParcelableExtra(Intent.EXTRA_INTENT)!!)
}

/** "Action stream-url" of the app's next start of PlayerService (other services' starts skipped), or null. */
internal fun nextPlayerStart(): String? {
    while (true) {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
        if (intent.component?.className != PlayerService::class.java.name) continue
        @Suppress("DEPRECATION")
        return "${(intent.getSerializableExtra("EXTRA_ACTION") as PlayerAction).name} ${intent.getStringExtra("EXTRA_SOURCE_URL") ?: ""}".trim()
    }
}
