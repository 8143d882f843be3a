/*
 * Read-only contract for one podcast episode's display and playback fields, all nullable.
 */
package com.prinorel.core.network.responses.podcasts

interface PodcastInterface {

    val title: String?

    val description: String?

    val pubDateString: String?

    val imageUrl: String?

    val streamUrl: String?
}
