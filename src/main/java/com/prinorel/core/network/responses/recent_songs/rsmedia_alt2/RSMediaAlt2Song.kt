package com.prinorel.core.network.responses.recent_songs.rsmedia_alt2

import android.text.TextUtils
import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

/**
 * Each <item> maps to one song; any of the four child elements may be missing, leaving its field
 * null.
 */
@Xml(name = "item")
data class RSMediaAlt2Song(
    @PropertyElement(name = "SongTitle") val ttl: String?,
    @PropertyElement(name = "Artist") val artst: String?,
    @PropertyElement(name = "Graphic") val thumb: String?,
    @PropertyElement val StartedAt: String?
    ) : RecentSongInterface {
    override fun getTitle(): String? = ttl
    override fun getArtist(): String? = artst
    override fun getThumbnailUrl(): String? = thumb
    override fun hasThumbUrl(): Boolean {
        // TextUtils.isEmpty treats both null and "" as no thumbnail, so an empty <Graphic/>
        // element counts as absent.
        return !TextUtils.isEmpty(getThumbnailUrl())
    }
    override fun getTimeStamp(): String? = StartedAt
}
