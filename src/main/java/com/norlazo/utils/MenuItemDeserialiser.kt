/*
 * Turns one JSON menu item into the MenuItemModel subclass named by its pageType string, using a
 * fresh Gson for each item. Player items also get a running station index from a counter kept per
 * deserialiser instance, so the order in which items pass through decides each index. Unknown or
 * missing page types yield a placeholder internal web item, and any exception is logged and turned
 * into a null result.
 */
package com.norlazo.utils

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.norlazo.models.menuItems.AlarmMenuItemModel
import com.norlazo.models.menuItems.BibleVerseMenuItemModel
import com.norlazo.models.menuItems.CassetteMenuItemModel
import com.norlazo.models.menuItems.ContactMenuItemModel
import com.norlazo.models.menuItems.ExternalShareMenuItemModel
import com.norlazo.models.menuItems.ExternalWebMenuItemModel
import com.norlazo.models.menuItems.FeaturedWebMenuItemModel
import com.norlazo.models.menuItems.InternalWebMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.NoticesMenuItemModel
import com.norlazo.models.menuItems.OnDemandMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.RecentSongsMenuItemModel
import com.norlazo.models.menuItems.ShoutOutMenuItemModel
import com.norlazo.models.menuItems.SleepTimerMenuItemModel
import com.norlazo.models.menuItems.SocialMenuItemModel
import com.norlazo.models.menuItems.StationsMenuItemModel
import java.lang.reflect.Type
import timber.log.Timber

class MenuItemDeserialiser : JsonDeserializer<MenuItemModel> {
    /**
     * Counts only player items whose station is present. No code here resets it, so it keeps
     * rising for as long as this deserialiser instance is reused.
     */
    private var stationCount: Int = 0

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MenuItemModel? {
        // Declared outside the try so the catch block can log it. It keeps its starting value if
        // reading the object fails before the field is read.
        var pageType: String? = ""

        try {
            val jsonObject = json?.asJsonObject
            // Null when json is null or has no pageType field. A JSON null value makes asString
            // throw, which ends in the catch.
            pageType = if (jsonObject != null) if (jsonObject.get("pageType") == null) null else jsonObject.get("pageType").asString else null

            // Some branches share a model class: ONDEMAND, PODCAST and EXPANDABLE_MENU all map to
            // OnDemandMenuItemModel, and WEB_PAGE and DEVELOPER both map to
            // InternalWebMenuItemModel. Any other string, or null, gets the padlock-icon
            // placeholder instead of an error.
            when (pageType) {
                "STATIONS" ->
                    return Gson().fromJson(jsonObject, StationsMenuItemModel::class.java)

                "PLAYER" -> {
                    // Player item - assign a running index to its station
                    val model = Gson().fromJson(jsonObject, PlayerMenuItemModel::class.java)
                    // The safe-call assignment skips its right side when model or station is null,
                    // so the counter only advances for items with a station. For example, players
                    // A (station), B (no station) and C (station) get indices 0 and 1, and B gets
                    // none.
                    model?.station?.stationInd = stationCount++
                    return model
                }

                "ONDEMAND",
                "PODCAST",
                "EXPANDABLE_MENU" ->
                    return Gson().fromJson(jsonObject, OnDemandMenuItemModel::class.java)

                "EXTERNAL_WEB_PAGE" ->
                    return Gson().fromJson(jsonObject, ExternalWebMenuItemModel::class.java)

                "BIBLE_VERSE" ->
                    return Gson().fromJson(jsonObject, BibleVerseMenuItemModel::class.java)

                "FEATURED_WEB_PAGE" ->
                    return Gson().fromJson(jsonObject, FeaturedWebMenuItemModel::class.java)

                "WEB_PAGE", "DEVELOPER" ->
                    return Gson().fromJson(jsonObject, InternalWebMenuItemModel::class.java)

                "CASSETTE_PAGE" ->
                    return Gson().fromJson(jsonObject, CassetteMenuItemModel::class.java)

                "NOTICES" ->
                    return Gson().fromJson(jsonObject, NoticesMenuItemModel::class.java)

                "SOCIAL" ->
                    return Gson().fromJson(jsonObject, SocialMenuItemModel::class.java)

                "CONTACT" ->
                    return Gson().fromJson(jsonObject, ContactMenuItemModel::class.java)

                "RECENT_SONGS" ->
                    return Gson().fromJson(jsonObject, RecentSongsMenuItemModel::class.java)

                "SMS" ->
                    return Gson().fromJson(jsonObject, ExternalShareMenuItemModel::class.java)

                "SHOUTOUT" ->
                    return Gson().fromJson(jsonObject, ShoutOutMenuItemModel::class.java)

                "ALARM" ->
                    return Gson().fromJson(jsonObject, AlarmMenuItemModel::class.java)

                "SLEEP_TIMER" ->
                    return Gson().fromJson(jsonObject, SleepTimerMenuItemModel::class.java)

                else ->
                    return InternalWebMenuItemModel(
                        "WEB_PAGE",
                        PageType.WEB_PAGE,
                        "No pageType",
                        "icon_padlock"
                    )
            }
        } catch (e: Exception) {
            Timber.e(e, "pageType: $pageType")
        }

        // Reached only after a caught exception, so callers get null rather than a throw for a
        // non-object element or a field that fails to parse.
        return null
    }

}
