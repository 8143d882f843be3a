package com.prinorel.core.network.responses.recent_songs.rss

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * Root <rss> element holding the <item> songs directly, with no <channel> in between.
 */
@Xml(name = "rss")
data class RssRecentSongs(
    @Element val songs: List<RssSong>?
) : RecentSongsInterface {

    /**
     * An absent list and an empty list both count as no content.
     */
    override fun hasContent(): Boolean = !songs.isNullOrEmpty()

    /**
     * A null list is returned as an empty list, so callers never get null.
     */
    override fun fetchSongs(): List<RecentSongInterface> = songs.orEmpty()
}
