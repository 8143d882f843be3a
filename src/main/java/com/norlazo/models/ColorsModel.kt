/*
 * Holds one color value, as a string, for each themed area: app-wide primary and secondary, side
 * menu, player, featured menu item and more menu. As a data class, instances compare by value and
 * support copy().
 */
package com.norlazo.models

data class ColorsModel(
    val primaryColor: String,
    val secondaryColor: String,
    val menuSelectionColor: String,
    val sideMenuTextColor: String,
    val sideMenuBackgroundColor: String,
    val sideMenuLogoBackgroundColor: String,
    val sideMenuSelectedTextColor: String,
    val playerAlbumTitleColor: String,
    val playerAlbumSubTitleColor: String,
    val playerControlsTintColor: String,
    val featuredMenuItemTextColor: String,
    val moreMenuBackgroundColor: String,
    val moreMenuTextColor: String
) {
    /**
     * Type has thirteen entries, matching the thirteen color properties in count, but nothing here
     * links an entry to a property, and several names differ (NavDrawer versus sideMenu).
     */
    enum class Type {
        Primary , Secondary , NavDrawerSelectedBg ,  NavDrawerText ,  NavDrawerSelectedText,
        NavDrawerBackground , NavDrawerLogoBackground ,  PlayerTitle ,   PlayerSubTitle,
        PlayerControlsTint,  FeaturedMenuItemTextColor , MoreMenuBackgroundColor , MoreMenuTextColor
    }
}
