/*
 * Reads per-station settings from FeedManager.appModel, whose menuItems holds one list of menu
 * items per station, indexed by station number. Most lookups go through getMenuItemModelByType,
 * which takes the first item of a PageType in that station's list and casts it to the matching
 * model to read a station, a feed URL or social buttons. App-wide values such as pre-roll,
 * Chromecast, advertising and the platform nonce are read straight from the app model.
 */
package com.norlazo.utils

import android.text.TextUtils
import com.norlazo.FeedManager
import com.norlazo.models.ChromeCastModel
import com.norlazo.models.SocialItem
import com.norlazo.models.Station
import com.norlazo.models.menuItems.BibleVerseMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.OnDemandMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.SocialMenuItemModel
import kotlin.jvm.JvmStatic

object AppModelHelper {

    fun getRecentSongsFeedUrl(stationInd: Int = 0): String? {
        // The non-null cast throws when the station's list has no PLAYER item, and getStation,
        // getStationName and getRadioStreamUrl cast the same way.
        return (getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel).station.feedURL
    }

    fun getRadioStreamUrl(stationInd: Int = 0): String? {
        val stream = getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel
        stream.station.streamURL?.let {
            // An HLS playlist URL is cut back to its directory, so "live/hls/index.m3u8" gives
            // "live/hls"; any other stream URL is returned whole.
            if (it.endsWith(".m3u8"))
                return it.substringBeforeLast("/")
            else
                return stream.station.streamURL
        }
        return null
    }

    /**
     * With no app model or menu list loaded this reports 1 rather than 0.
     */
    fun getStationCount() = FeedManager.appModel?.menuItems?.size ?: 1

    fun getStation(stationInd: Int): Station {
        return (getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel).station
    }

    fun getStations(): List<Station> {
        val list = ArrayList<Station>()
        val stationCount = getStationCount()
        (0 until stationCount).mapTo(list) { getStation(it) }
        return list
    }

    @JvmStatic
    fun getStationName(stationInd: Int): String? {
        return (getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel).station.stationName
    }

    fun getAllPodCastFeedUrls(stationInd: Int): List<String> {
        val onDemandList = getMenuItemsByStation(stationInd)
        val urlList = ArrayList<String>()
        val items = ArrayList<MenuItemModel>()
        // Only ONDEMAND and EXPANDABLE_MENU items are kept, and of those only
        // OnDemandMenuItemModel instances contribute section feed URLs, in order and without
        // nulls; a missing station gives an empty list.
        onDemandList?.forEach {
            if (it.pageType == PageType.ONDEMAND || it.pageType == PageType.EXPANDABLE_MENU) items.add(it)
        }

        items.forEach {
            if (it is OnDemandMenuItemModel) {
                it.sections.forEach {
                    val url = it.feedURL
                    url?.let {
                        urlList.add(url)
                    }
                }
            }
        }

        return urlList
    }

    fun getMenuItemsByStation(stationInd: Int = 0): List<MenuItemModel>? {
        // An index outside the station lists throws instead of giving null.
        return FeedManager.appModel?.menuItems?.get(stationInd)
    }

    fun getMenuItemModelByType(stationInd: Int = 0, type: PageType): MenuItemModel? {
        return getMenuItemsByStation(stationInd)?.find { it.pageType == type }
    }

    fun getPreRollAudioUrl(): String? {
        return FeedManager.appModel?.preroll?.audio
    }

    fun getPreRollVideoUrl(): String? {
        return FeedManager.appModel?.preroll?.video
    }

    fun hasChromeCast(): Boolean {
        // True only when a Chromecast model exists and its appId is non-empty and not the literal
        // NOT_REGISTERED.
        return getChromeCastModel() != null && !TextUtils.isEmpty(getChromeCastModel()?.appId) && !TextUtils.equals("NOT_REGISTERED", getChromeCastModel()?.appId)
    }

    fun getChromeCastModel(): ChromeCastModel? {
        return FeedManager.appModel?.chromecast
    }

    fun getAdvertContent(stationInd: Int): String? {
        // An out-of-range index falls back to the first entry: with two entries, index 3 reads
        // entry 0; a missing or empty list gives null.
        return if((FeedManager.appModel?.advertising?.size?:0 ) > stationInd) FeedManager.appModel?.advertising?.get(stationInd)?.adCode
        else FeedManager.appModel?.advertising?.firstOrNull()?.adCode
    }

    fun hasAdverts(stationInd: Int): Boolean {
        return getAdvertContent(stationInd) != null
    }

    fun getBibleVersesUrl(stationInd: Int): String? {
        // The nullable cast lets a station without a BIBLE_VERSE item give null instead of
        // throwing.
        return (getMenuItemModelByType(stationInd, PageType.BIBLE_VERSE) as BibleVerseMenuItemModel?)?.feedURL
    }

    fun getSocialItems(stationInd: Int,onlyFeatured:Boolean=false): List<SocialItem>? {
        // A station without a SOCIAL item gives null.
        return (getMenuItemModelByType(stationInd, PageType.SOCIAL) as SocialMenuItemModel?)?.socialButtons?.let {
            if(onlyFeatured) it.filter { social-> social.featuredSocialItem }
            else it
        }
    }

    fun hasOnlyFeaturedSocialItems(stationInd: Int): Boolean {
        // Also true for a station with no SOCIAL item, since the null list counts as empty.
        return getSocialItems(stationInd)?.filter { !it.featuredSocialItem }.isNullOrEmpty()
    }

    fun getItunesArtworkNonce(): String? {
        return FeedManager.appModel?.platforms?.android?.nonce
    }

}
