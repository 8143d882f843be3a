/*
 * Menu entry that adds no fields beyond the three overridden from MenuItemModel.
 */
package com.norlazo.models.menuItems

data class SleepTimerMenuItemModel(override val title: String, override val pageType: PageType, override val iconKey: String) : MenuItemModel()
