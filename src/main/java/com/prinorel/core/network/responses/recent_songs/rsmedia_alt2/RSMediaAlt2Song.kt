/*
 * Holds one played song read from an "item" XML element and exposes it through
 * RecentSongInterface, passing each element's raw text straight through as title, artist,
 * thumbnail and timestamp.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia_alt2

import android.text.TextUtils
import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "item")
data class RSMediaAlt2Song(
    @PropertyElement(name = "SongTitle") val ttl: String?,
    @PropertyElement(name = "Artist") val artst: String?,
    @PropertyElement(name = "Graphic") val thumb: String?,
    @PropertyElement val StartedAt: String?
    ) : RecentSongInterface {
    override val title: String? get() = ttl
    override val artist: String? get() = artst
    override val thumbnailUrl: String? get() = thumb
    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing Graphic element and a blank one
     * both give false.
     */
    override fun hasThumbUrl(): Boolean {
        return !TextUtils.isEmpty(thumbnailUrl)
    }
    override val timeStamp: String? get() = StartedAt
}
