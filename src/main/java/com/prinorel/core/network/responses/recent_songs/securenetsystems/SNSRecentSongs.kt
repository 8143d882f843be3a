package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * Root <rss> of the SecureNet Systems feed; the songs are the <item> children of its <channel>.
 */
@Xml(name = "rss")
data class SNSRecentSongs(
    @Element val channel: SNSChannel?
) : RecentSongsInterface {

    /**
     * False when the channel is missing or when its items are null or empty.
     */
    override fun hasContent(): Boolean = !channel?.items.isNullOrEmpty()

    override fun fetchSongs(): List<RecentSongInterface> = channel?.items.orEmpty()
}
