/*
 * Abstract base requiring each subclass to supply a title, PageType and icon key.
 */
package com.norlazo.models.menuItems

abstract class MenuItemModel {
    abstract val title: String
    abstract val pageType: PageType
    abstract val iconKey: String
}
