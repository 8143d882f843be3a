/*
 * Maps an XML channel element: its item children become episodes and its itunes:image child
 * becomes the artwork, and either may be absent.
 */
package com.prinorel.core.network.responses.podcasts.soundcloud

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "channel")
data class SoundCloudChannel(
    @Element val podcasts: List<SoundCloudPodcast>?,
    @Element(name = "itunes:image") val image: ItunesImage? = null
)
