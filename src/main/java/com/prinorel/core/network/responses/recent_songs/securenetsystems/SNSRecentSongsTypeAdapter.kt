package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.prinorel.core.network.responses.ChannelRootTypeAdapter

/**
 * Hand-written TikXml adapter for the <rss> root; only its <channel> child is mapped.
 */
class `SNSRecentSongs$$TypeAdapter` :
    ChannelRootTypeAdapter<SNSRecentSongs, SNSChannel>(SNSChannel::class.java, ::SNSRecentSongs, { it.channel })
