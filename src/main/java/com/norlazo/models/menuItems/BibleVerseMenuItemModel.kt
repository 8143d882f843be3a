/*
 * Menu item that adds a feed URL to the overridden title, pageType and iconKey.
 */
package com.norlazo.models.menuItems

data class BibleVerseMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val feedURL: String
): MenuItemModel()
