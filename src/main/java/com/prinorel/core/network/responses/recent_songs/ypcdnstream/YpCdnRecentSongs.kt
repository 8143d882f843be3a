/*
 * Wraps the songs array of a stream response and returns it as a list, leaving out songs with
 * neither title nor artist.
 */
package com.prinorel.core.network.responses.recent_songs.ypcdnstream

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface

data class YpCdnRecentSongs (
        var songs: Array<Song>?
) : RecentSongsInterface {
    override fun fetchSongs(): List<RecentSongInterface> = songs?.filter { !it.hasNoContent() }.orEmpty()
    /**
     * Counts songs before filtering, so this can be true while fetchSongs returns an empty list.
     */
    override fun hasContent() = !songs.isNullOrEmpty()
}
