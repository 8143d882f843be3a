/*
 * Bottom navigation bar built from the current station's menu items plus a fixed More entry,
 * coloured with the app's primary colour and listening to its own item selections.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.NavDrawerConfig
import com.prinorel.core.utils.menuIconResFromString

import timber.log.Timber

class CustomBottomNavigationView : BottomNavigationView, BottomNavigationView.OnNavigationItemSelectedListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        val items = AppModelHelper.getMenuItemsByStation(StationManager.currentStation.stationInd)

        // When the station has no menu items, the bar gets no entries but is still coloured and
        // wired.
        if (items != null) {
            (0 until NavDrawerConfig.BOTTOM_NAV_ITEM_COUNT).forEach { i ->
                val mi = items[i]
                // Only the first BOTTOM_NAV_ITEM_COUNT items are taken, so the list must hold at
                // least that many or indexing throws. Each item's page type id becomes the menu id
                // and i becomes its order.
                menu.add(Menu.NONE, mi.pageType.id, i, mi.title).setIcon(menuIconResFromString(mi.iconKey))
            }

            // More takes order BOTTOM_NAV_ITEM_COUNT, which places it after the station items.
            menu.add(Menu.NONE, PageType.MORE.id, NavDrawerConfig.BOTTOM_NAV_ITEM_COUNT, R.string.more).setIcon(R.drawable.ic_more)
        }


        this.setBackgroundColor(AppColorHelper.getPrimaryColor())
        this.setOnNavigationItemSelectedListener(this)
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == PageType.MORE.id) {
            Timber.d("Else")
        } else {
            Timber.d("Else")
        }

        return false
    }
}
