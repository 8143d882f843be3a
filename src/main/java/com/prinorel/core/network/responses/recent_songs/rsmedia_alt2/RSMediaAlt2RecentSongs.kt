package com.prinorel.core.network.responses.recent_songs.rsmedia_alt2

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * Root <RecentlyPlayed> element; each <item> child becomes one song.
 */
@Xml(name = "RecentlyPlayed")
data class RSMediaAlt2RecentSongs(
    @Element val songs: List<RSMediaAlt2Song>?
) : RecentSongsInterface {

    /**
     * An absent list and an empty list both count as no content.
     */
    override fun hasContent(): Boolean = !songs.isNullOrEmpty()

    override fun fetchSongs(): List<RecentSongInterface> = songs.orEmpty()
}
