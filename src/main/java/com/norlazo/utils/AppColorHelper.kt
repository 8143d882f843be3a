/*
 * Resolves theme colors from the color strings carried by FeedManager.appModel. Each
 * ColorsModel.Type maps to one field of the colors model, and the stored hex text gets a "#"
 * prefix before Android parses it into an ARGB Int. A missing model, a missing field or unparsable
 * text each fall back to a fixed color, so callers always get a usable Int.
 */
package com.norlazo.utils

import android.graphics.Color
import android.text.TextUtils
import com.norlazo.FeedManager
import com.norlazo.models.ColorsModel
import kotlin.jvm.JvmStatic

object AppColorHelper {

    @JvmStatic
    fun getPrimaryColor(): Int = getColor(ColorsModel.Type.Primary)

    @JvmStatic
    fun getSecondaryColor(): Int = getColor(ColorsModel.Type.Secondary)

    @JvmStatic
    fun getColor(type: ColorsModel.Type): Int {
        // The when is an expression over the enum, so adding a ColorsModel.Type fails to compile
        // until it gets a branch here.
        val colorString = when (type) {
            ColorsModel.Type.Primary -> FeedManager.appModel?.colors?.primaryColor
            ColorsModel.Type.Secondary -> FeedManager.appModel?.colors?.secondaryColor
            ColorsModel.Type.NavDrawerSelectedBg -> FeedManager.appModel?.colors?.menuSelectionColor
            ColorsModel.Type.NavDrawerText -> FeedManager.appModel?.colors?.sideMenuTextColor
            ColorsModel.Type.NavDrawerSelectedText -> FeedManager.appModel?.colors?.sideMenuSelectedTextColor
            ColorsModel.Type.NavDrawerLogoBackground -> FeedManager.appModel?.colors?.sideMenuLogoBackgroundColor
            ColorsModel.Type.NavDrawerBackground -> FeedManager.appModel?.colors?.sideMenuBackgroundColor
            ColorsModel.Type.PlayerTitle -> FeedManager.appModel?.colors?.playerAlbumTitleColor
            ColorsModel.Type.PlayerSubTitle -> FeedManager.appModel?.colors?.playerAlbumSubTitleColor
            ColorsModel.Type.PlayerControlsTint -> FeedManager.appModel?.colors?.playerControlsTintColor
            ColorsModel.Type.FeaturedMenuItemTextColor -> FeedManager.appModel?.colors?.featuredMenuItemTextColor
            ColorsModel.Type.MoreMenuBackgroundColor -> FeedManager.appModel?.colors?.moreMenuBackgroundColor
            ColorsModel.Type.MoreMenuTextColor -> FeedManager.appModel?.colors?.moreMenuTextColor
        }

        // White when no color is configured, magenta when the configured value can't be parsed
        if (TextUtils.isEmpty(colorString)) return Color.WHITE

        return try {
            // Stored values carry no "#": "FF0000" becomes "#FF0000" and parses to opaque red,
            // while a value already starting with "#" becomes "##..." and lands in the catch.
            Color.parseColor("#$colorString")
        } catch (e: IllegalArgumentException) {
            Color.MAGENTA
        }
    }
}
