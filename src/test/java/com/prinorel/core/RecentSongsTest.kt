/*
 * Covers the recent-songs feature: the page lists the station's feed newest first and fills
 * missing thumbnails from the song-to-image service. Each other supported feed format becomes a
 * song list in feed order. A station change clears and reloads the list, while unmatched songs
 * fall back to the station's default cover. Pages that are not feeds are reported as errors. The
 * songs helper turns RecentSong lists into "title|artist|image file" strings, so whole lists can
 * be compared in one assertion. fetch downloads a stub feed and runs it through a given parser and
 * RecentSongsService.convert.
 */
package com.prinorel.core

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norlazo.models.menuItems.PageType
import com.prinorel.core.extensions.getSongToImageServiceUrl
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.network.APIManager
import com.prinorel.core.network.requests.GetRecentSongsRequest
import com.prinorel.core.network.requests.GetSongThumbnailRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.recent_songs.rsmedia.RSMediaRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmedia_alt.RSMediaAltRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmedia_alt2.RSMediaAlt2RecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.prinorel.core.network.responses.recent_songs.rss.RssRecentSongs
import com.prinorel.core.network.responses.recent_songs.ypcdnstream.Song
import com.prinorel.core.network.responses.recent_songs.ypcdnstream.YpCdnRecentSongs
import com.prinorel.core.services.RecentSongsService
import com.prinorel.core.services.StationManager
import okhttp3.Request
import okio.BufferedSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class RecentSongsTest {

    /** "title|artist|image file" per song; the image is null when the song has no thumbnail URL. */
    private fun songs(list: List<RecentSong>?) = list.orEmpty().map { "${it.title}|${it.artist}|${it.thumbnailUrl?.substringAfterLast('/')}" }

    /** The recent-songs page lists the station's SNS feed newest first; the song without a thumbnail gets song2img's image. */
    @Test
    fun recentSongsPageListsFeedWithSong2imgThumbnail() {
        StationServer.start()
        val main = openMenuPage(PageType.RECENT_SONGS)
        val list = main.findViewById<RecyclerView>(R.id.song_list_rcv)
        val song2img = StationServer.url("images/morning-light-the-sunbeams.png")
        // Waits for both the four rows and the song2img lookup for the newest song, since the
        // thumbnail arrives after the list does.
        assertTrue(idleUntil { list.adapter?.itemCount == 4 && RecentSongsService.getLatest()?.thumbnailUrl == song2img })
        // The first row is only laid out after the adapter has its items, so the test waits for
        // its view holder separately.
        assertTrue(idleUntil(1_000) { list.findViewHolderForAdapterPosition(0) != null })
        val firstRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Morning Light", firstRow.findViewById<TextView>(R.id.song_title_tv).text.toString())
        assertEquals("The Sunbeams", firstRow.findViewById<TextView>(R.id.song_artist_tv).text.toString())
        assertEquals(
            listOf(
                "Morning Light|The Sunbeams|morning-light-the-sunbeams.png", "Open Road|Nora Vale|open-road-nora-vale.png",
                "Silver Lining|The Weathermen|silver-lining-the-weathermen.png", "Quiet Harbor|Lena Marsh|quiet-harbor-lena-marsh.png",
            ),
            songs(RecentSongsService.getValue()),
        )
    }

    /**
     * Runs the download synchronously on the shared client, parses the body with the given parser
     * and converts it as the service does; use closes the response afterwards.
     */
    private fun fetch(path: String, parse: (BufferedSource) -> RecentSongsInterface): List<String> =
        APIManager.okHttpClient.newCall(Request.Builder().url(StationServer.url(path)).build()).execute()
            .use { songs(RecentSongsService.convert(parse(it.body!!.source()))) }

    /** Every other feed format, parsed as GetRecentSongsRequest parses it, becomes the songs list in feed order. */
    @Test
    fun otherFeedFormatsBecomeSongLists() {
        StationServer.start()
        // These feeds carry no image, so each song's image part is the string "null".
        assertEquals(
            listOf("Lantern Glow|Clara Woods|null", "Stone Bridge|Felix Grant|null", "Blue Horizon|June Porter|null"),
            fetch("recent/rsmedia_alt.xml") { APIManager.tikXml.read(it, RSMediaAltRecentSongs::class.java) },
        )
        assertEquals(
            listOf("Amber Fields|Rosa Lane|amber-fields-rosa-lane.png", "Night Train|The Porters|night-train-the-porters.png", "Bright Side|Eli Foster|bright-side-eli-foster.png"),
            fetch("recent/rsmedia_alt2.xml") { APIManager.tikXml.read(it, RSMediaAlt2RecentSongs::class.java) },
        )
        assertEquals(
            listOf("Golden Hour|Maya Brooks|null", "City Rain|The Lanterns|null", "Slow Dance|Owen Hart|null"),
            fetch("recent/rss.xml") { APIManager.tikXml.read(it, RssRecentSongs::class.java) },
        )
        assertEquals(
            listOf("Sea Breeze|Nina Cole|sea-breeze-nina-cole.png", "High Tide|The Coastliners|high-tide-the-coastliners.png", "First Snow|Adam Frost|first-snow-adam-frost.png"),
            fetch("recent/ypcdn.json") { YpCdnRecentSongs(Gson().fromJson(it.readUtf8(), Array<Song>::class.java)) },
        )
        // This format has no artist, and it yields an empty string rather than null, hence the
        // "||".
        assertEquals(
            listOf("Evening Tide||evening-tide.png", "Wildflower||wildflower.png", "Second Wind||second-wind.png"),
            fetch("recent/rsmedia.xml") { APIManager.tikXml.read(it, RSMediaRecentSongs::class.java) },
        )
    }

    /**
     * A station change clears the list at once and loads the new station's feed; a song song2img
     * cannot match keeps no thumbnail URL and shows the station's default cover; a YpCdn entry with
     * neither title nor artist is dropped.
     */
    @Test
    fun stationChangeReloadsAndUnmatchedSongsFallBack() {
        StationServer.start()
        StationManager.changeStation(0)
        // Station 0's feed is loaded first, so the change below has a list to clear.
        assertTrue(idleUntil { RecentSongsService.getLatest()?.title == "Morning Light" })
        StationManager.changeStation(1)
        // Checked right after the change without waiting: the old station's songs must already be
        // gone.
        assertEquals(emptyList<String>(), songs(RecentSongsService.getValue()))
        assertTrue(idleUntil { songs(RecentSongsService.getValue()).firstOrNull() == "River Song|Blue Meadow|river-song-blue-meadow.png" })
        assertEquals("Paper Planes|Ivy Stone|paper-planes-ivy-stone.png", songs(RecentSongsService.getValue())[1])

        val unknown = RecentSong("Unknown Tune", "Nobody")
        var error: Exception? = null
        // Asks the song-to-image service for a song it has no image for.
        GetSongThumbnailRequest(unknown.getSongToImageServiceUrl()!!).addCallback(object : RequestCallback<String> {
            override fun onSuccess(result: String) { unknown.thumbnailUrl = result }
            override fun onError(e: Exception) { error = e }
        }).execute()
        assertTrue(idleUntil { error != null })
        assertEquals(null, unknown.thumbnailUrl)
        // With no thumbnail URL, the displayed thumbnail becomes the current station's default
        // cover.
        assertEquals(StationManager.currentStation.defaultCoverImageURL, unknown.thumbnail)

        // The first entry has an empty title and a whitespace-only artist and is dropped; the
        // second has only a title, so its artist and image stay null.
        val json = """[{"TIT2": "", "TPE1": " ", "WXXX_album_art": "x.png"}, {"TIT2": "Only Title"}]"""
        assertEquals(listOf("Only Title|null|null"), songs(RecentSongsService.convert(YpCdnRecentSongs(Gson().fromJson(json, Array<Song>::class.java)))))
        // Switches back to station 0 for later tests.
        StationManager.changeStation(0)
    }

    /** A web page where the feed should be, or the server's error page, is reported to the caller as an error. */
    @Test
    fun pageThatIsNoFeedIsReportedAsAnError() {
        StationServer.start()
        for (path in listOf("pages/schedule.html", "recent/missing.xml")) {
            var error: Exception? = null
            // An HTML page and a missing file both have to end in onError rather than a parsed
            // feed.
            GetRecentSongsRequest(StationServer.url(path)).addCallback(object : RequestCallback<RecentSongsInterface> {
                override fun onSuccess(result: RecentSongsInterface) {}
                override fun onError(e: Exception) { error = e }
            }).execute()
            // The path is the assertion message, so a failure names the page that was accepted.
            assertTrue(path, idleUntil { error != null })
        }
    }
}
