package com.prinorel.core.network.responses.recent_songs.rsmedia

import com.prinorel.core.network.responses.ItemListTypeAdapter

/**
 * Hand-written TikXml adapter for the <songs> root; only <item> children are mapped.
 */
class `RSMediaRecentSongs$$TypeAdapter` :
    ItemListTypeAdapter<RSMediaRecentSongs, RSMediaSong>(RSMediaSong::class.java, "songs", ::RSMediaRecentSongs, { it.songs })
