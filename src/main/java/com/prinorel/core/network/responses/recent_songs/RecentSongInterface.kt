/*
 * Common read-only view of the display fields of one recently played song.
 */
package com.prinorel.core.network.responses.recent_songs

interface RecentSongInterface {
    val title: String?
    val artist: String?
    val timeStamp: String?
    fun hasThumbUrl(): Boolean
    val thumbnailUrl: String?
}
