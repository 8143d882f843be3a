package com.prinorel.core.network.requests

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.JsonParseException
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
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

class GetRecentSongsRequest(url: String) : BaseRequest<RecentSongsInterface>(url) {
    /**
     * Read once when the request is built from a string resource, so each app build parses one
     * fixed feed format.
     */
    private var format = SyteTorSkinsApp.applicationContext()
        .getString(R.string.recent_songs_format)

    override fun execute() {
        super.execute()
        FirebasePerfOkHttpClient.enqueue(APIManager.okHttpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                callback?.onError(e)
            }

            // An HTTP error status, or a feed that does not parse, goes to onError.
            override fun onResponse(call: Call, response: Response) {
                // A null body, or no callback set, means nothing is reported; a body is always
                // closed.
                response.body?.use { body ->
                    callback?.apply {
                        if (!response.isSuccessful) {
                            onError(IOException("HTTP ${response.code} ${response.message} for $url"))
                            return
                        }
                        // The configured format decides how the response is parsed
                        val recentSongs: RecentSongsInterface = try {
                            when (format) {
                                "RSMediaAltRecentSongs" -> APIManager.tikXml.read(
                                    body.source(),
                                    RSMediaAltRecentSongs::class.java
                                )
                                "RSMediaAlt2RecentSongs" -> APIManager.tikXml.read(
                                    body.source(),
                                    RSMediaAlt2RecentSongs::class.java
                                )
                                "RssRecentSongs" -> APIManager.tikXml.read(
                                    body.source(),
                                    RssRecentSongs::class.java
                                )
                                "YpCdnStream1" -> {
                                    // This format is JSON, a bare array of songs, unlike the XML
                                    // formats; body.string() reads the whole body into memory.
                                    val songs = Gson().fromJson(
                                        body.string(),
                                        Array<Song>::class.java
                                    )
                                    // Wraps the array so it fits the same interface as the XML
                                    // results.
                                    YpCdnRecentSongs(songs)
                                }
                                "RSMediaRecentSongs" -> APIManager.tikXml.read(
                                    body.source(),
                                    RSMediaRecentSongs::class.java
                                )
                                else -> APIManager.tikXml.read(body.source(), SNSRecentSongs::class.java)
                            }
                        } catch (e: IOException) {
                            onError(e)
                            return
                        } catch (e: JsonParseException) {
                            onError(e)
                            return
                        }
                        // Runs on the background thread, so receivers that touch views must switch
                        // threads themselves.
                        onSuccess(recentSongs)
                    }
                }
            }

        })
    }
}
