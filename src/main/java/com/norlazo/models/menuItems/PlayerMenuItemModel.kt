/*
 * Holds a menu entry's title, pageType and iconKey, plus the Station it carries.
 */
package com.norlazo.models.menuItems

import com.norlazo.models.Station

data class PlayerMenuItemModel(override val title: String, override val pageType: PageType, override val iconKey: String, val station: Station) : MenuItemModel()
