/*
 * Contract for a podcast feed: its address, an optional thumbnail, a content check and its episode
 * list.
 */
package com.prinorel.core.network.responses.podcasts

interface PodcastListInterface {
    val feedUrl: String?

    // Thumbnail could be null
    val podCastThumbnailUrl: String?

    fun hasContent(): Boolean

    fun fetchPodcasts(): List<PodcastInterface>
}
