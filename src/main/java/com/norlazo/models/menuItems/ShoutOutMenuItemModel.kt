/*
 * Menu entry that carries shout-out details in moreInfo, which may be null.
 */
package com.norlazo.models.menuItems

data class ShoutOutMenuItemModel(override val title: String, override val pageType: PageType, override val iconKey: String, val moreInfo: ShoutOutInfoModel?) : MenuItemModel()
