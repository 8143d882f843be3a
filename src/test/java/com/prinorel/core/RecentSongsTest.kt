package com.prinorel.core

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.recent_songs.rsmedia.RSMediaRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmedia_alt.RSMediaAltRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmedia_alt2.RSMediaAlt2RecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.prinorel.core.network.responses.recent_songs.rss.RssRecentSongs
import com.prinorel.core.network.responses.recent_songs.securenetsystems.SNSRecentSongs
import com.prinorel.core.network.responses.recent_songs.ypcdnstream.Song
import com.prinorel.core.network.responses.recent_songs.ypcdnstream.YpCdnRecentSongs
import com.prinorel.core.services.RecentSongsService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.RecentSongsFragment
import com.prinorel.core.utils.PreRollHelper
import okhttp3.Request
import okio.BufferedSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class RecentSongsTest {

    private fun titles(songs: List<RecentSong>?) = songs.orEmpty().map { "${it.title}|${it.artist}|${it.thumbnailUrl}" }

    /** The recent-songs page lists the station's SNS feed newest first; the song without a thumbnail gets song2img's image. */
    @Test
    fun recentSongsPageListsFeedWithSong2imgThumbnail() {
        StationServer.start()
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.RECENT_SONGS)!!)
        idleUntil(2_000) { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is RecentSongsFragment }
        val list = main.findViewById<RecyclerView>(R.id.song_list_rcv)
        val song2img = StationServer.url("images/morning-light-the-sunbeams.png")
        assertTrue(idleUntil { list.adapter?.itemCount == 4 && RecentSongsService.getLatest()?.thumbnailUrl == song2img })
        idleUntil(1_000) { list.findViewHolderForAdapterPosition(0) != null }
        val firstRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Morning Light", firstRow.findViewById<TextView>(R.id.song_title_tv).text.toString())
        assertEquals("The Sunbeams", firstRow.findViewById<TextView>(R.id.song_artist_tv).text.toString())
        assertEquals(
            listOf(
                "Morning Light|The Sunbeams|$song2img",
                "Open Road|Nora Vale|${StationServer.url("images/open-road-nora-vale.png")}",
                "Silver Lining|The Weathermen|${StationServer.url("images/silver-lining-the-weathermen.png")}",
                "Quiet Harbor|Lena Marsh|${StationServer.url("images/quiet-harbor-lena-marsh.png")}",
            ),
            titles(RecentSongsService.getValue()),
        )
    }

    private fun <T> fetch(path: String, parse: (BufferedSource) -> T): T =
        APIManager.okHttpClient.newCall(Request.Builder().url(StationServer.url(path)).build()).execute()
            .use { parse(it.body!!.source()) }

    /** Every other feed format, parsed as GetRecentSongsRequest parses it, becomes the songs list in feed order. */
    @Test
    fun otherFeedFormatsBecomeSongLists() {
        StationServer.start()
        val img = { name: String -> StationServer.url("images/$name.png") }
        fun songs(result: RecentSongsInterface) = titles(RecentSongsService.convert(result))

        assertEquals(
            listOf("Lantern Glow|Clara Woods|null", "Stone Bridge|Felix Grant|null", "Blue Horizon|June Porter|null"),
            songs(fetch("recent/rsmedia_alt.xml") { APIManager.tikXml.read(it, RSMediaAltRecentSongs::class.java) }),
        )
        assertEquals(
            listOf(
                "Amber Fields|Rosa Lane|${img("amber-fields-rosa-lane")}",
                "Night Train|The Porters|${img("night-train-the-porters")}",
                "Bright Side|Eli Foster|${img("bright-side-eli-foster")}",
            ),
            songs(fetch("recent/rsmedia_alt2.xml") { APIManager.tikXml.read(it, RSMediaAlt2RecentSongs::class.java) }),
        )
        assertEquals(
            listOf("Golden Hour|Maya Brooks|null", "City Rain|The Lanterns|null", "Slow Dance|Owen Hart|null"),
            songs(fetch("recent/rss.xml") { APIManager.tikXml.read(it, RssRecentSongs::class.java) }),
        )
        assertEquals(
            listOf(
                "Sea Breeze|Nina Cole|${img("sea-breeze-nina-cole")}",
                "High Tide|The Coastliners|${img("high-tide-the-coastliners")}",
                "First Snow|Adam Frost|${img("first-snow-adam-frost")}",
            ),
            songs(fetch("recent/ypcdn.json") { YpCdnRecentSongs(Gson().fromJson(it.readUtf8(), Array<Song>::class.java)) }),
        )
        assertEquals(
            listOf("Evening Tide||${img("evening-tide")}", "Wildflower||${img("wildflower")}", "Second Wind||${img("second-wind")}"),
            songs(fetch("recent/rsmedia.xml") { APIManager.tikXml.read(it, RSMediaRecentSongs::class.java) }),
        )
        assertEquals(
            listOf("River Song|Blue Meadow|null", "Paper Planes|Ivy Stone|${img("paper-planes-ivy-stone")}", "Northern Sky|Caleb Reed|${img("northern-sky-caleb-reed")}"),
            songs(fetch("recent/sns2.xml") { APIManager.tikXml.read(it, SNSRecentSongs::class.java) }),
        )
    }
}
