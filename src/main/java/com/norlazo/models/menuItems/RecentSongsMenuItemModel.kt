/*
 * Menu entry with a nullable backgroundImageURL; useITunesArtwork is nullable but defaults to
 * false when omitted.
 */
package com.norlazo.models.menuItems

data class RecentSongsMenuItemModel(override val title: String, override val pageType: PageType, override val iconKey: String, val backgroundImageURL: String?, val useITunesArtwork: Boolean? = false) : MenuItemModel()
