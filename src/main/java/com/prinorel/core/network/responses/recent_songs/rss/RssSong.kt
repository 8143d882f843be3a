/*
 * Holds one song parsed from an "item" element. The fields keep the raw text, while title and
 * artist pass it through stripHtml on each read. The Artist element lands in description.
 */
package com.prinorel.core.network.responses.recent_songs.rss

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.utils.stripHtml
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "item")
data class RssSong(
    @PropertyElement(name = "Song")
    val songTitle: String?,
    @PropertyElement(name = "Artist")
    val description: String?,
    @PropertyElement(name = "DateTime")
    val pubDate: String?,
) : RecentSongInterface {
    override val title: String? get() = stripHtml(songTitle)
    override val artist: String? get() = stripHtml(description)
    override val thumbnailUrl: String? get() = null
    override val timeStamp: String? get() = pubDate
    /**
     * No thumbnail is ever offered for these songs.
     */
    override fun hasThumbUrl(): Boolean = false
}
