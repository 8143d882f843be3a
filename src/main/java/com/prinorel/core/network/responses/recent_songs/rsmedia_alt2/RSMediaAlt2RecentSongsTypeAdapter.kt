package com.prinorel.core.network.responses.recent_songs.rsmedia_alt2

import com.prinorel.core.network.responses.ItemListTypeAdapter

/**
 * Hand-written TikXml adapter for the <RecentlyPlayed> root; only <item> children are mapped.
 */
class `RSMediaAlt2RecentSongs$$TypeAdapter` :
    ItemListTypeAdapter<RSMediaAlt2RecentSongs, RSMediaAlt2Song>(RSMediaAlt2Song::class.java, "RecentlyPlayed", ::RSMediaAlt2RecentSongs, { it.songs })
