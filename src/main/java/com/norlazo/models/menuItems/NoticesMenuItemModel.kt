/*
 * Menu item model carrying a nullable, unparsed JSONObject beside the shared fields.
 */
package com.norlazo.models.menuItems

import org.json.JSONObject

data class NoticesMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val moreInfo: JSONObject?
) : MenuItemModel()
