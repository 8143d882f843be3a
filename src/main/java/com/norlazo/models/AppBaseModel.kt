/*
 * Root of the feed that FeedManager parses with Gson; menuItems is a list of groups, each a list
 * of menu items.
 */
package com.norlazo.models

import com.norlazo.models.menuItems.MenuItemModel

data class AppBaseModel (
    val configVersion: String,
    val appName: String,
    val appName2: String,
    val colors: ColorsModel,
    val preroll: PreRollModel?,
    val menuItems: List<List<MenuItemModel>>,
    val chromecast: ChromeCastModel?,
    val advertising: List<AdvertisingModel>?,
    val platforms: PlatformsModel?
)
