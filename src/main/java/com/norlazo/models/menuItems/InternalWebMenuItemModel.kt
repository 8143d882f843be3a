/*
 * Holds a nullable url, with the same fields as ExternalWebMenuItemModel but a distinct type, so
 * the two never compare equal.
 */
package com.norlazo.models.menuItems

data class InternalWebMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val url: String?
) : MenuItemModel()
