/*
 * Wraps the list of audio entries found inside a nexgen_audio_export root and exposes them through
 * the song-list interface.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia_alt

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "nexgen_audio_export")
data class RSMediaAltRecentSongs(
    @Element val songs: List<RSMediaAltSong>?,
) : RecentSongsInterface {

    /**
     * False both for a null list, where no audio element was seen, and for an empty one.
     */
    override fun hasContent(): Boolean = !songs.isNullOrEmpty()

    override fun fetchSongs(): List<RecentSongInterface> = songs.orEmpty()
}
