/*
 * Describes a recent-songs source: whether it holds content, and its song list.
 */
package com.prinorel.core.network.responses.recent_songs.rsmediaserver

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface

interface RecentSongsInterface {
    fun hasContent(): Boolean
    fun fetchSongs(): List<RecentSongInterface>
}
