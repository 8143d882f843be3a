/*
 * Menu item that overrides title, pageType and iconKey, adding no fields of its own.
 */
package com.norlazo.models.menuItems

data class ContactMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
): MenuItemModel()
