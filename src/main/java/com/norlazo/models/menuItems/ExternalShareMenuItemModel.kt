/*
 * Menu item model adding a nullable info string to the shared fields.
 */
package com.norlazo.models.menuItems

data class ExternalShareMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val info: String?
) : MenuItemModel()
