package com.prinorel.core.network.responses.recent_songs.rsmedia

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * Root <songs> element; each <item> child becomes one song.
 */
@Xml(name = "songs")
data class RSMediaRecentSongs(
    @Element val songs: List<RSMediaSong>?
) : RecentSongsInterface {

    /**
     * An absent list and an empty list both count as no content.
     */
    override fun hasContent(): Boolean = !songs.isNullOrEmpty()

    override fun fetchSongs(): List<RecentSongInterface> = songs.orEmpty()
}
