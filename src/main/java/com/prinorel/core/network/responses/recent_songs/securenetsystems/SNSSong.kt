/*
 * One item of the channel, exposed through RecentSongInterface with display values derived from
 * its raw XML fields.
 */
package com.prinorel.core.network.responses.recent_songs.securenetsystems

import android.webkit.URLUtil
import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.utils.stripHtml
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "item")
data class SNSSong(
    @PropertyElement(name = "title") val songTitle:String?,
    @PropertyElement val link:String?,
    @PropertyElement val description:String?,
    @PropertyElement val pubDate:String?,
    @Element(name = "media:thumbnail") val thumbnail: SNSMediaThumbnail?,
)
    : RecentSongInterface {
    /**
     * stripHtml is applied on every access, and the artist is taken from the description element
     * rather than from a dedicated field.
     */
    override val title: String? get() = stripHtml(this.songTitle)
    override val artist: String? get() = stripHtml(this.description)
    override val thumbnailUrl: String? get() = this.thumbnail?.url
    override fun hasThumbUrl(): Boolean {
        // Checks the same raw url that thumbnailUrl returns unvalidated; a missing thumbnail
        // passes null, which URLUtil reports as invalid.
        return URLUtil.isValidUrl(this.thumbnail?.url)
    }
    override val timeStamp: String get() = ""
}
