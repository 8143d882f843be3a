/*
 * Maps one audio element with title, artist, played_date and played_time children onto the shared
 * song view. This format offers no thumbnail.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia_alt

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "audio")
data class RSMediaAltSong(
    @PropertyElement(name = "title") val ttl: String?,
    @PropertyElement(name = "artist") val artst: String?,
    @PropertyElement val played_date: String?,
    @PropertyElement val played_time: String?
) : RecentSongInterface {

    override val title: String?
        get() = ttl

    override val artist: String?
        get() = artst

    /**
     * Puts the time first, then the date, joined by one space. For example, played_time A and
     * played_date B give "A B". A null part appears as the text null.
     */
    override val timeStamp: String?
        get() = "$played_time $played_date"

    /**
     * Always false, since thumbnailUrl is fixed to null.
     */
    override fun hasThumbUrl(): Boolean {
        return !thumbnailUrl.isNullOrEmpty()
    }

    override val thumbnailUrl: String?
        get() = null
}
