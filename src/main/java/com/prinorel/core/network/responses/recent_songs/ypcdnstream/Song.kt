/*
 * Maps one stream-history entry from its JSON keys onto RecentSongInterface, with an empty
 * timestamp and a check that lets callers drop entries lacking both title and artist.
 */
package com.prinorel.core.network.responses.recent_songs.ypcdnstream

import com.google.gson.annotations.SerializedName
import com.prinorel.core.network.responses.recent_songs.RecentSongInterface

data class Song(
    @SerializedName("TIT2")
    val _title: String?,
    @SerializedName("TPE1")
    val _artist: String?,
    @SerializedName("WXXX_album_art")
    val thumb: String?
) : RecentSongInterface {
    override val title: String?
        get() = _title
    override val artist: String?
        get() = _artist
    override val thumbnailUrl: String?
        get() = thumb
    override val timeStamp get() = ""
    override fun hasThumbUrl() = !thumbnailUrl.isNullOrEmpty()

    /**
     * Whitespace-only values count as empty here, while hasThumbUrl treats a whitespace-only URL
     * as present.
     */
    fun hasNoContent() = title.isNullOrBlank() && artist.isNullOrBlank()
}
