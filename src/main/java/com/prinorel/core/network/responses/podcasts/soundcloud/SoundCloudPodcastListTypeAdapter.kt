package com.prinorel.core.network.responses.podcasts.soundcloud

import com.prinorel.core.network.responses.ChannelRootTypeAdapter

/**
 * Hand-written TikXml adapter for the <rss> root; only its <channel> child is mapped. thisFeedUrl is
 * not in the XML; GetPodcastsRequest sets it after parsing.
 */
class `SoundCloudPodcastList$$TypeAdapter` :
    ChannelRootTypeAdapter<SoundCloudPodcastList, SoundCloudChannel>(SoundCloudChannel::class.java, ::SoundCloudPodcastList, { it.channel })
