/*
 * One episode from a SoundCloud feed item, exposed through PodcastInterface. Title and date are
 * passed through, the image and stream URLs come from nested elements, and the description is
 * derived.
 */
package com.prinorel.core.network.responses.podcasts.soundcloud

import com.prinorel.core.network.responses.podcasts.PodcastInterface
import com.prinorel.core.utils.stripHtml
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "item")
data class SoundCloudPodcast(
    @PropertyElement(name = "title") val podcastTitle: String?,
    @PropertyElement val link: String?,
    @PropertyElement val pubDate: String?,
    @PropertyElement(name = "itunes:duration") val duration: String?,
    @PropertyElement(name = "content:encoded") val desc: String?,
    @Element(name = "itunes:image") val image: ItunesImage? = null,
    @Element val enclosure: Enclosure? = null,
):PodcastInterface {
    override val title: String?
        get() = podcastTitle

    /**
     * Uses the HTML-stripped content:encoded text when it is non-empty. When it is null or empty,
     * it falls back to the raw publication date, so an item with no body shows its date instead.
     */
    override val description: String?
        get() {
            return if (desc!= null && desc.isNotEmpty())
                stripHtml(desc)
            else
                pubDateString
        }

    override val pubDateString: String?
        get() =  pubDate

    /**
     * Null when the item had no itunes:image element or that element had no href.
     */
    override val imageUrl: String?
        get() = image?.href

    override val streamUrl: String?
        get() = enclosure?.url

}
