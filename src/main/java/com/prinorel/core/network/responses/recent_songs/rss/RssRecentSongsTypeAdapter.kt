package com.prinorel.core.network.responses.recent_songs.rss

import com.prinorel.core.network.responses.ItemListTypeAdapter

/**
 * Hand-written TikXml adapter for the <rss> root; only <item> children are mapped.
 */
class `RssRecentSongs$$TypeAdapter` :
    ItemListTypeAdapter<RssRecentSongs, RssSong>(RssSong::class.java, "rss", ::RssRecentSongs, { it.songs })
