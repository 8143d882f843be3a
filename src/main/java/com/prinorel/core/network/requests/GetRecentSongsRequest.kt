package com.prinorel.core.network.requests

import com.google.gson.Gson
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.recent_songs.rsmedia.RSMediaRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmedia_alt.RSMediaAltRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmedia_alt2.RSMediaAlt2RecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.prinorel.core.network.responses.recent_songs.rss.RssRecentSongs
import com.prinorel.core.network.responses.recent_songs.securenetsystems.SNSRecentSongs
import com.prinorel.core.network.responses.recent_songs.ypcdnstream.Song
import com.prinorel.core.network.responses.recent_songs.ypcdnstream.YpCdnRecentSongs
import okio.Buffer

class GetRecentSongsRequest(url: String) : BaseRequest<RecentSongsInterface>(url) {
    /**
     * Read once when the request is built from a string resource, so each app build parses one
     * fixed feed format.
     */
    private var format = SyteTorSkinsApp.applicationContext()
        .getString(R.string.recent_songs_format)

    override fun execute() {
        super.execute()
        // An HTTP error status, or a feed that does not parse, goes to onError. The result arrives
        // on the background thread, so receivers that touch views must switch threads themselves.
        enqueueForBodyText { text ->
            // The configured format decides how the response is parsed
            when (format) {
                "RSMediaAltRecentSongs" -> APIManager.tikXml.read(
                    Buffer().writeUtf8(text),
                    RSMediaAltRecentSongs::class.java
                )
                "RSMediaAlt2RecentSongs" -> APIManager.tikXml.read(
                    Buffer().writeUtf8(text),
                    RSMediaAlt2RecentSongs::class.java
                )
                "RssRecentSongs" -> APIManager.tikXml.read(
                    Buffer().writeUtf8(text),
                    RssRecentSongs::class.java
                )
                "YpCdnStream1" -> {
                    // This format is JSON, a bare array of songs, unlike the XML formats.
                    val songs = Gson().fromJson(
                        text,
                        Array<Song>::class.java
                    )
                    // Wraps the array so it fits the same interface as the XML
                    // results.
                    YpCdnRecentSongs(songs)
                }
                "RSMediaRecentSongs" -> APIManager.tikXml.read(
                    Buffer().writeUtf8(text),
                    RSMediaRecentSongs::class.java
                )
                else -> APIManager.tikXml.read(Buffer().writeUtf8(text), SNSRecentSongs::class.java)
            }
        }
    }
}
