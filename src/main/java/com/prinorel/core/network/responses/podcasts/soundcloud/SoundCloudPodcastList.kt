package com.prinorel.core.network.responses.podcasts.soundcloud

import com.prinorel.core.network.responses.podcasts.PodcastInterface
import com.prinorel.core.network.responses.podcasts.PodcastListInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/**
 * Root <rss> of a SoundCloud podcast feed; the episodes and the feed image come from its <channel>.
 */
@Xml(name = "rss")
class SoundCloudPodcastList(
    @Element val channel: SoundCloudChannel?
) : PodcastListInterface {

    /**
     * Set by GetPodcastsRequest after parsing, since the XML does not carry the feed's own URL.
     */
    var thisFeedUrl: String? = null

    override val feedUrl: String?
        get() = thisFeedUrl

    override val podCastThumbnailUrl: String?
        get() = channel?.image?.href

    override fun hasContent(): Boolean = !channel?.podcasts.isNullOrEmpty()

    override fun fetchPodcasts(): List<PodcastInterface> = channel?.podcasts.orEmpty()
}
