/*
 * Song entry in the recent-songs list, with a thumbnail that falls back to the station's default
 * cover.
 */
package com.prinorel.core.models.view_models

import com.prinorel.core.services.StationManager

class RecentSong(
    val title: String? = null,
    val artist: String? = null,
    var thumbnailUrl: String? = null) {

    /**
     * Read fresh on each access, so the fallback follows the current station.
     */
    val thumbnail: String? get() {
        return if (thumbnailUrl != null && thumbnailUrl!!.isNotEmpty()) {
            thumbnailUrl
        } else {
            StationManager.currentStation.defaultCoverImageURL
        }
    }

    /**
     * No separator is used, and nulls print as "null": title "A" with no artist gives "Anull".
     */
    override fun toString(): String {
        return "$title$artist"
    }
}
