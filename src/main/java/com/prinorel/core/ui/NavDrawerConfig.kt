/*
 * Builds the app's navigation from the current station's menu items and turns each selection into
 * a fragment switch or an external action. `build()` picks one of two layouts: a standard left
 * drawer with a toolbar toggle and the bottom bar hidden, or a right-hand "More" drawer paired
 * with a bottom bar that takes the first three items. Both layouts tag every drawer row with its
 * model, so one click listener can send the tag to the matching `processSelection` overload.
 * During building, the class records the drawer and the identifiers of the notices and
 * station-selector rows, then uses them to pre-select a row. `configBottomNav` runs last in both
 * paths, because the More button toggles a drawer that must already exist.
 */
package com.prinorel.core.ui

import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norlazo.models.ColorsModel
import com.norlazo.models.OnDemandItem
import com.norlazo.models.menuItems.ExternalShareMenuItemModel
import com.norlazo.models.menuItems.ExternalWebMenuItemModel
import com.norlazo.models.menuItems.FeaturedWebMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.NoticesMenuItemModel
import com.norlazo.models.menuItems.OnDemandMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.SocialMenuItemModel
import com.norlazo.models.menuItems.StationsMenuItemModel
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.fragments.AlarmFragment
import com.prinorel.core.ui.fragments.BibleVersesFragment
import com.prinorel.core.ui.fragments.CassetteFragment
import com.prinorel.core.ui.fragments.ContactFragment
import com.prinorel.core.ui.fragments.DeveloperFragment
import com.prinorel.core.ui.fragments.MultiStationsFragment
import com.prinorel.core.ui.fragments.NoticesFragment
import com.prinorel.core.ui.fragments.PodcastFragment
import com.prinorel.core.ui.fragments.RadioPlayerFragment
import com.prinorel.core.ui.fragments.RecentSongsFragment
import com.prinorel.core.ui.fragments.ShoutOutFragment
import com.prinorel.core.ui.fragments.SleepTimerFragment
import com.prinorel.core.ui.fragments.SocialFragment
import com.prinorel.core.ui.fragments.WebViewFragment
import com.prinorel.core.ui.views.CustomDrawerItem
import com.prinorel.core.ui.views.DrawerSocialButtonsView
import com.prinorel.core.ui.views.NavHeaderView
import com.prinorel.core.utils.configStatusBar
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.launchSmsApp
import com.prinorel.core.utils.menuIconResFromString
import timber.log.Timber
import java.util.ArrayList

/**
 * Owns the drawer for one activity. `bottomBarEnabled` decides both which layout `build()`
 * produces and whether `bottomNavView` is filled or hidden.
 */
class NavDrawerConfig(
    private val activity: AppCompatActivity,
    private val bottomNavView: BottomNavigationView,
    private val bottomBarEnabled: Boolean
) {
    /**
     * Identifier of the drawer row for a `NoticesMenuItemModel`, or null if no such row was added;
     * if several exist, the last one wins. Used to open notices after a launch from a
     * notification.
     */
    private var noticeMenuItemId: Long? = null
    /**
     * Set by the standard build for a `StationsMenuItemModel` row and by the bottom-bar build for
     * the generated "Stations" row; only the standard build reads it for first-launch selection.
     */
    private var stationSelectorMenuItemId: Long? = null
    /**
     * Read once, when the object is constructed, for the station current at that moment;
     * `configBottomNav` fetches the list again when it runs rather than using this field.
     */
    private var menuItems: List<MenuItemModel>? = AppModelHelper.getMenuItemsByStation(StationManager.currentStation.stationInd)
    /**
     * Stays null until `builder.build()` runs; the More button's safe call does nothing while it
     * is null.
     */
    private var drawer: Drawer? = null

    /**
     * Each call builds a new drawer and adds the bottom bar entries to its menu again, so it is
     * meant to run once per activity.
     */
    fun build() {
        if (bottomBarEnabled) {
            buildForBottomNavArch()
        } else {
            buildStandard()
        }
    }

    /**
     * Reached from `build()` only when `bottomBarEnabled` is false, so the conditions below
     * resolve to a start-gravity drawer with a toggle and an offset of 0.
     */
    private fun buildStandard() {
        activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(AppColorHelper.getPrimaryColor())

        val builder = DrawerBuilder()
            .withActivity(activity) // Pass the activity
            .withToolbar(activity.findViewById(R.id.toolbar)) // Pass the toolbar
            .withActionBarDrawerToggle(!bottomBarEnabled)
            .withDrawerGravity(if (bottomBarEnabled) Gravity.END else Gravity.START)
            .withDisplayBelowStatusBar(true)
            .withHeader(NavHeaderView(activity))
            .withSliderBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerBackground))
            .withOnDrawerItemClickListener { _, _, item ->
                val tag = item.tag
                // Expandable headers carry no tag, so neither branch matches them and a click only
                // expands or collapses the group.
                when (tag) {
                    is MenuItemModel -> processSelection(tag)
                    is OnDemandItem -> processSelection(tag)
                }
                // Returning false leaves the click unconsumed, so the drawer library's default
                // handling, such as closing the drawer, still happens.
                false
            }

        // Items already shown in the bottom nav bar are skipped
        val offset = if (bottomBarEnabled) BOTTOM_NAV_ITEM_COUNT else 0
        // A null list becomes empty, so the loop adds no rows and the drawer shows only the
        // header.
        val menuItems = this.menuItems.orEmpty()
        // Example: with an offset of 3 and five items, only indices 3 and 4 become rows; a list
        // shorter than the offset gives an empty range.
        for (i in offset until menuItems.size) {
            val menuItem = menuItems[i]
            when (menuItem) {
                is OnDemandMenuItemModel -> {
                    // A single section becomes one flat row tagged with that section's
                    // `OnDemandItem`, so a click goes straight to the podcast page. An empty
                    // sections list falls through to the expandable branch and gets no children.
                    if (menuItem.sections.size == 1) {
                        val item = PrimaryDrawerItem()
                            .withName(menuItem.title)
                            .withIcon(menuIconResFromString(menuItem.iconKey))
                            .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withIconTintingEnabled(true)
                            .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                            .withTag(menuItem.sections[0])
                        builder.addDrawerItems(item)
                    } else {
                        // The header is not selectable and has no tag; only its children lead
                        // anywhere.
                        val expandableItem = ExpandableDrawerItem()
                            .withName(menuItem.title)
                            .withIcon(menuIconResFromString(menuItem.iconKey))
                            .withIconTintingEnabled(true)
                            .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectable(false)
                        val subItems = ArrayList<IDrawerItem<*, *>>()
                        for (onDemandItem in menuItem.sections) {
                            // Each child reuses the parent menu item's icon key, so every section
                            // in the group shows the same icon.
                            val secondaryItem = SecondaryDrawerItem()
                                .withName(onDemandItem.title)
                                .withIcon(menuIconResFromString(menuItem.iconKey))
                                .withLevel(2)
                                .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                .withIconTintingEnabled(true)
                                .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                                .withTag(onDemandItem)
                            subItems.add(secondaryItem)
                        }
                        expandableItem.withSubItems(subItems)
                        builder.addDrawerItems(expandableItem)
                    }
                }

                is FeaturedWebMenuItemModel -> {
                    // The background URL may be null. The title is drawn only when
                    // `displayFeaturedMenuTitle` is exactly true; a null `moreInfo` leaves the row
                    // image-only.
                    builder.addDrawerItems(CustomDrawerItem().withBackgroundImageUrl(activity, menuItem.moreInfo?.featuredMenuBackgroundURL)
                        .withTextColor(AppColorHelper.getColor(ColorsModel.Type.FeaturedMenuItemTextColor))
                        .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.FeaturedMenuItemTextColor))
                        .withTag(menuItem).apply {
                            if (menuItem.moreInfo?.displayFeaturedMenuTitle == true) {
                                withName(menuItem.title)
                            }
                        })

                }

                else -> {
                    // Default PrimaryDrawerItem implementation for other menu item types
                    val item = PrimaryDrawerItem()
                        .withName(menuItem.title)
                        .withIcon(menuIconResFromString(menuItem.iconKey))
                        .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                        .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                        .withIconTintingEnabled(true)
                        .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                        .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                        .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                        .withTag(menuItem)
                    builder.addDrawerItems(item)
                    // Keep a reference if this is an item type you might need to trigger later
                    if (menuItem is NoticesMenuItemModel) {
                        // The identifier is read after the item has been added to the builder and
                        // is kept for the notification selection below.
                        noticeMenuItemId = item.identifier
                    }
                    // Kept so the first-launch check below can select the station picker.
                    if (menuItem is StationsMenuItemModel) stationSelectorMenuItemId = item.identifier
                }
            }
        }

        // Row identifiers only become selectable once the drawer is built, so the selections below
        // must come after this line.
        drawer = builder.build()
        configStatusBar(this.activity.window)
        // `setSelection` with true fires the click listener, which opens the notices page; the
        // flag is then cleared so later builds do not repeat it.
        if (SyteTorSkinsApp.wasLaunchedFromNotification) {
            this.noticeMenuItemId?.also { drawer?.setSelection(it, true) }
            SyteTorSkinsApp.wasLaunchedFromNotification = false
        }
        // If this runs after the notification case, the station picker's fragment replaces the
        // notices fragment, because both go through `switchFragment`.
        if (this.activity.resources.getBoolean(R.bool.first_launch_to_station_selector) && StationManager.stationNotChosen) {
            stationSelectorMenuItemId?.also { drawer?.setSelection(it, true) }
        }
        // With the bottom bar disabled here, this only hides `bottomNavView`.
        configBottomNav()
    }

    /**
     * The drawer opens from the end edge with no header and no toggle; only the bottom bar's More
     * button opens it. Rows always start at index 3, because items 0 to 2 live in the bottom bar.
     */
    private fun buildForBottomNavArch() {
        activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(AppColorHelper.getPrimaryColor())

        val builder = DrawerBuilder()
            .withActivity(activity) // Pass the activity
            .withToolbar(activity.findViewById(R.id.toolbar)) // Pass the toolbar
            .withActionBarDrawerToggle(false)
            .withFooter(DrawerSocialButtonsView(activity))
            .withFooterDivider(false)
            .withDrawerGravity(Gravity.END)
            .withDisplayBelowStatusBar(true)
            .withSliderBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.MoreMenuBackgroundColor))
            .withOnDrawerItemClickListener { _, _, item ->
                val tag = item.tag
                when (tag) {
                    is MenuItemModel -> processSelection(tag)
                    is OnDemandItem -> processSelection(tag)
                }
                false
            }
        val menuItems = this.menuItems.orEmpty()
        for (i in BOTTOM_NAV_ITEM_COUNT until menuItems.size) {
            val menuItem = menuItems[i]
            // Social items are left out of the drawer when the helper reports that the station has
            // only featured social items.
            if (menuItem is SocialMenuItemModel && AppModelHelper.hasOnlyFeaturedSocialItems(StationManager.currentStation.stationInd)) {
                continue
            }
            when (menuItem) {
                is OnDemandMenuItemModel -> {
                    // Same one-section collapse rule as the standard build, but rows here get only
                    // a text color and no icons.
                    if (menuItem.sections.size == 1) {
                        val item = PrimaryDrawerItem()
                            .withName(menuItem.title)
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.MoreMenuTextColor))
                            .withTag(menuItem.sections[0])
                        builder.addDrawerItems(item)
                    } else {
                        val expandableItem = ExpandableDrawerItem().withName(menuItem.title)
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.MoreMenuTextColor))
                            .withSelectable(false)
                        // Children get level 2, which indents them under the expandable header.
                        val subItems = ArrayList<IDrawerItem<*, *>>()
                        for (onDemandItem in menuItem.sections) {
                            val secondaryItem = SecondaryDrawerItem()
                                .withName(onDemandItem.title)
                                .withLevel(2)
                                .withTextColor(AppColorHelper.getColor(ColorsModel.Type.MoreMenuTextColor))
                                .withTag(onDemandItem)
                            subItems.add(secondaryItem)
                        }
                        expandableItem.withSubItems(subItems)

                        builder.addDrawerItems(expandableItem)
                    }
                }
                is FeaturedWebMenuItemModel -> {
                    // Unlike the standard build, no selected text color is set for featured rows
                    // here.
                    builder.addDrawerItems(CustomDrawerItem().withBackgroundImageUrl(activity, menuItem.moreInfo?.featuredMenuBackgroundURL)
                        .withTextColor(AppColorHelper.getColor(ColorsModel.Type.FeaturedMenuItemTextColor))
                        .withTag(menuItem).apply {
                            if (menuItem.moreInfo?.displayFeaturedMenuTitle == true) {
                                withName(menuItem.title)
                            }
                        })

                }
                else -> {
                    // Default PrimaryDrawerItem implementation for other menu item types
                    val item = PrimaryDrawerItem()
                        .withName(menuItem.title)
                        .withTextColor(AppColorHelper.getColor(ColorsModel.Type.MoreMenuTextColor))
                        .withTag(menuItem)
                    // No station-selector identifier is recorded in this branch; in this layout it
                    // comes only from the generated "Stations" row below.
                    builder.addDrawerItems(item)
                    // Keep a reference if this is an item type you might need to trigger later
                    if (menuItem is NoticesMenuItemModel) {
                        noticeMenuItemId = item.identifier
                    }
                }
            }
            // Runs after the `when`, so the player's own row is added first and "Stations" follows
            // right after it. Example: items [A, B, C, Player, X] with 2 stations give the rows
            // Player, Stations, X; with 1 station no Stations row is added.
            if (menuItem is PlayerMenuItemModel) {
                val stationCount = AppModelHelper.getStationCount()
                if (stationCount > 1) {
                    val item = PrimaryDrawerItem()
                        .withName("Stations")
                        .withIconTintingEnabled(true)
                        .withTag(StationsMenuItemModel("Stations", PageType.STATIONS, "icon_stations"))
                    builder.addDrawerItems(item)
                    stationSelectorMenuItemId = item.identifier
                }
            }
        }
        drawer = builder.build()
        // The recycler view exists only after `build()`, so the divider decoration is added here.
        drawer?.recyclerView?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // Clears any highlight, so no row appears selected when the menu first opens.
        drawer?.deselect()

        configStatusBar(this.activity.window)
        // Runs after `deselect()`, so the notices row stays highlighted when this path selects it.
        // This layout has no first-launch station-picker selection.
        if (SyteTorSkinsApp.wasLaunchedFromNotification) {
            this.noticeMenuItemId?.also { drawer?.setSelection(it, true) }
            SyteTorSkinsApp.wasLaunchedFromNotification = false
        }
        configBottomNav()
    }

    /**
     * Fills the bottom bar or hides it. Both build paths call it last, after `drawer` is set.
     */
    private fun configBottomNav() {
        if (bottomBarEnabled) {
            this.bottomNavView.apply {
                // Fetched fresh for the station current now, independent of the `menuItems` field
                // used for the drawer rows.
                val menuItems: List<MenuItemModel>? =  AppModelHelper.getMenuItemsByStation(StationManager.currentStation.stationInd)
                if (menuItems != null) {
                    //limit is 3 bottom nav buttons, all others get put into drawer menu under "More"
                    for (i in 0..<minOf(BOTTOM_NAV_ITEM_COUNT, menuItems.size)) {
                        val menuItemModel = menuItems[i]
                        menu.add(Menu.NONE, menuItemModel.pageType.id, i, menuItemModel.title)
                            .setIcon(menuIconResFromString(menuItemModel.iconKey))
                    }
                    // The More button gets order 3, so it sits after the page buttons.
                    menu.add(Menu.NONE, PageType.MORE.id, BOTTOM_NAV_ITEM_COUNT, R.string.more)
                        .setIcon(R.drawable.ic_more)
                }
                setBackgroundColor(AppColorHelper.getPrimaryColor())
                // Returning true marks the tapped item as selected in the bar; returning false
                // leaves the current selection unchanged.
                setOnNavigationItemSelectedListener { menuItem ->
                    // Return false to not show the item as selected in the bottom nav
                    if (menuItem.itemId == PageType.MORE.id) {
                        drawer?.apply {
                            // The same button both opens and closes the drawer, depending on its
                            // current state.
                            if (isDrawerOpen) closeDrawer() else openDrawer()
                        }
                        true
                    } else {
                        // The id is turned back into a `PageType`, and the model is looked up for
                        // the station current at tap time. An unknown id or a missing model
                        // returns false and switches nothing.
                        val type = PageType.getById(menuItem.itemId)
                        type?.let {
                            val menuItemModel: MenuItemModel? = AppModelHelper.getMenuItemModelByType(StationManager.currentStation.stationInd, it)
                            if (menuItemModel != null) {
                                processSelection(menuItemModel)
                                true
                            } else {
                                false
                            }
                        } ?: false
                    }
                }
            }
        } else {
            this.bottomNavView.visibility = View.GONE
        }
    }

    /**
     * Fragment pages get the model, set the activity title, and replace the container. External
     * web and SMS pages launch another app and return early, leaving the title and fragment
     * unchanged. `ONDEMAND` models are only logged; the drawer sends their sections through the
     * `OnDemandItem` overload instead.
     */
    fun processSelection(menuItem: MenuItemModel) {
        val baseMenuFragment = when (menuItem.pageType) {
            PageType.PLAYER -> RadioPlayerFragment.newInstance()
            PageType.ONDEMAND -> {
                errorInSelection(menuItem)
                return
            }
            PageType.CASSETTE_PAGE -> CassetteFragment.newInstance()
            PageType.EXTERNAL_WEB_PAGE -> {
                (menuItem as ExternalWebMenuItemModel).url?.apply {
                launchExternalWebPage(this)
                }
                return
            }
            PageType.SMS -> {
                (menuItem as ExternalShareMenuItemModel).info?.apply {
                    // A null `info` launches nothing, and the method still returns early.
                    launchSmsApp(this)
                }
                return
            }
            PageType.DEVELOPER -> DeveloperFragment.newInstance()
            PageType.CONTACT -> ContactFragment.newInstance()
            PageType.NOTICES -> NoticesFragment.newInstance()
            PageType.BIBLE_VERSE -> BibleVersesFragment.newInstance()
            PageType.WEB_PAGE -> WebViewFragment.newInstance()
            // Both web page types use the same fragment; the model assigned below is what gives it
            // its content.
            PageType.FEATURED_WEB_PAGE -> WebViewFragment.newInstance()
            PageType.SOCIAL -> SocialFragment.newInstance()
            PageType.SLEEP_TIMER -> SleepTimerFragment.newInstance()
            PageType.ALARM -> AlarmFragment.newInstance()
            PageType.RECENT_SONGS -> RecentSongsFragment.newInstance()
            PageType.SHOUTOUT -> ShoutOutFragment.newInstance()
            PageType.STATIONS -> MultiStationsFragment.newInstance()
            else -> {
                errorInSelection(menuItem)
                return
            }
        }
        // The fragment receives its model before it is committed, so the model is set before the
        // transaction runs.
        baseMenuFragment.menuItemModel = menuItem
        activity.title = menuItem.title
        switchFragment(baseMenuFragment)
    }

    private fun processSelection(item: OnDemandItem) {
        // Sections have no `MenuItemModel`, so the title comes from the section and the fragment
        // is built from the `OnDemandItem` itself.
        activity.title = item.title
        switchFragment(PodcastFragment.newInstance(item))
    }

    /**
     * The transaction replaces the fragment without adding to the back stack, so pressing back
     * does not return to the previous page.
     */
    private fun switchFragment(fragmentToSwitchTo: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragmentToSwitchTo).commit()
    }

    /**
     * Only logs the page type; the user sees no change and the current fragment stays.
     */
    private fun errorInSelection(menuItem: MenuItemModel) {
        Timber.e("errorInSelection, %s", menuItem.pageType)
    }

    companion object {
        /**
         * Shared by the drawer builds, which skip this many leading items, and by the bottom bar,
         * which shows at most this many before More.
         */
        val BOTTOM_NAV_ITEM_COUNT = 3
    }
}
