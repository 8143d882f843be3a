/*
 * Menu entry with only the title, pageType and iconKey overrides and nothing else.
 */
package com.norlazo.models.menuItems

data class StationsMenuItemModel(override val title: String, override val pageType: PageType, override val iconKey: String): MenuItemModel()
