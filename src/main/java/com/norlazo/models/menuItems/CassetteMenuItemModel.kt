/*
 * Menu item carrying only the overridden title, pageType and iconKey, with no extra data.
 */
package com.norlazo.models.menuItems

data class CassetteMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String
): MenuItemModel()
