/*
 * Menu item model adding a nullable url to the shared fields.
 */
package com.norlazo.models.menuItems

data class ExternalWebMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val url: String?
) : MenuItemModel()
