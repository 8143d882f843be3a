/*
 * Maps an XML item element with title, image and timestamp children onto the shared song view. The
 * song's title comes from the title element, and its thumbnail is the image text.
 */
package com.prinorel.core.network.responses.recent_songs.rsmedia

import com.prinorel.core.network.responses.recent_songs.RecentSongInterface
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "item")
data class RSMediaSong(
    @PropertyElement(name = "title") val description: String?,
    @PropertyElement val image: String?,
    @PropertyElement val timestamp: String?
) : RecentSongInterface {

    /**
     * Artist is always the empty string, because this format maps no artist element.
     */
    override val artist: String? = ""

    override val title: String?
        get() = description

    override val timeStamp: String?
        get() = timestamp

    override fun hasThumbUrl(): Boolean {
        return !image.isNullOrEmpty()
    }

    override val thumbnailUrl: String?
        get() = image
}
