/*
 * Drives the podcast screens end to end against the stub station server: a tapped episode plays in
 * the mini player, which can pause, resume, seek and close; a page opened while an episode plays
 * shows that episode; a rotation keeps a single mini player; and feed updates survive concurrent
 * writers and stale fetches. The tests share the global singletons PlayerStateService,
 * StationManager, PodCastService and FeedManager, so each test sets the state it needs first and
 * puts it back at the end. Playback waits go through the PlayerServiceRunner field, which tearDown
 * closes after every test.
 */
package com.prinorel.core

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.FeedManager
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.network.responses.podcasts.soundcloud.SoundCloudPodcastList
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.PodCastService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.PodcastMiniPlayerFragment
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PreRollHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class PodcastPlayerTest {
    private val player = PlayerServiceRunner()

    @After
    fun tearDown() = player.close()

    @Test
    fun tappedPodcastPlaysInMiniPlayerThatPausesResumesSeeksAndCloses() {
        StationServer.start()
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        // Resets the shared player state so that a Playing state left by an earlier test cannot
        // satisfy the waits below.
        PlayerStateService.updateState(PlayerState(null, State.Idle))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val page = openMorningShow(main)
        val list = page.requireView().findViewById<RecyclerView>(R.id.podcast_list_rcv)
        // The list fills asynchronously from the feed, so the test waits for the episode's row to
        // appear before it taps the row.
        assertTrue(idleUntil { list.rowWithText(R.id.podcast_title_tv, "Episode 3: Spring Gardening") != null })
        list.rowWithText(R.id.podcast_title_tv, "Episode 3: Spring Gardening")!!.performClick()
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing })
        assertEquals(ContentType.PodCast, PlayerStateService.getValue()!!.contentType)
        assertEquals("Episode 3: Spring Gardening", player.service!!.contentTitle)

        // The mini player lives in the page's child fragment manager under this tag, not in the
        // activity's fragment manager.
        val mini = page.childFragmentManager.findFragmentByTag("PODCAST_MINI_FRAG")!!.requireView()
        val progress = mini.findViewById<TextView>(R.id.progress_tv)
        val playBtn = mini.findViewById<ImageView>(R.id.play_state_btn)
        // Gives the resource id the button's current drawable was inflated from, so the play and
        // pause icons can be compared by id.
        fun playIcon() = shadowOf(playBtn.drawable).createdFromResId
        assertEquals("Episode 3: Spring Gardening", mini.findViewById<TextView>(R.id.title_tv).text)
        // Requires a count of 1 to 9 seconds against the 30-second length, and excludes 0:00, so
        // the clock must really have advanced.
        assertTrue(player.runUntil { progress.text.matches(Regex("0:0[1-9] / 0:30")) })
        assertEquals(R.drawable.ic_pause_black, playIcon())

        playBtn.performClick()
        // The wait checks the service state and the icon together, because either one can change
        // before the other.
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Paused && playIcon() == R.drawable.ic_play_arrow_black })
        playBtn.performClick()
        assertTrue(player.runUntil { PlayerStateService.getValue()!!.state == State.Playing && playIcon() == R.drawable.ic_pause_black })

        val bar = mini.findViewById<SeekBar>(R.id.track_prg_bar)
        // Calls the listener directly as a user drag to 20,000 ms, the 0:20 mark of the 30-second
        // episode.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 20_000, true)
        // 0:20 or 0:21 allows for up to one second of playback between the seek and this check.
        assertTrue(player.runUntil { progress.text.matches(Regex("0:2[01] / 0:30")) })
        val afterSeek = progress.text.toString()
        // After the seek the text must still move while staying in the twenties, which shows that
        // playback went on from the new position.
        assertTrue(player.runUntil { progress.text.toString() != afterSeek && progress.text.startsWith("0:2") })
        // The bar's range is in milliseconds, so the 0:30 episode gives a max of 30,000.
        assertEquals(30_000, bar.max)

        mini.findViewById<View>(R.id.close_btn).performClick()
        // Closing must both end the service and remove the mini player fragment.
        assertTrue(player.runUntil { player.service == null && page.childFragmentManager.findFragmentByTag("PODCAST_MINI_FRAG") == null })
        assertEquals(State.Idle, PlayerStateService.getValue()!!.state)
    }

    @Test
    fun reopenedPageShowsTheMiniPlayerForThePlayingEpisode() {
        StationServer.start()
        StationManager.changeStation(0)
        val episode2 = StationServer.url("audio/show1-episode2.wav?seconds=20")
        // Marks an episode as already playing before the page exists, so the page has to build its
        // mini player from the shared state alone.
        PlayerStateService.updateState(PlayerState(ContentType.PodCast, State.Playing, podCastUri = Uri.parse(episode2)))
        val page = openMorningShow(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertTrue(idleUntil { page.childFragmentManager.findFragmentByTag("PODCAST_MINI_FRAG")?.view != null })
        val mini = page.childFragmentManager.findFragmentByTag("PODCAST_MINI_FRAG")!!.requireView()
        // The title is resolved from the playing URI, which names episode 2 of the show.
        assertEquals("Episode 2: Local Heroes", mini.findViewById<TextView>(R.id.title_tv).text.toString())
        PlayerStateService.updateState(PlayerState(null, State.Idle))
    }

    @Test
    fun afterARotationThePageKeepsOneMiniPlayerThatStillCloses() {
        StationServer.start()
        StationManager.changeStation(0)
        val episode2 = StationServer.url("audio/show1-episode2.wav?seconds=20")
        PlayerStateService.updateState(PlayerState(ContentType.PodCast, State.Playing, podCastUri = Uri.parse(episode2)))
        try {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            openMorningShow(screen.get())
            // Looks up the mini players each time, because recreating the activity replaces the
            // page fragment in the container.
            fun minis() = screen.get().supportFragmentManager.findFragmentById(R.id.fragment_container)!!
                .childFragmentManager.fragments.filterIsInstance<PodcastMiniPlayerFragment>()
            assertTrue(idleUntil { minis().singleOrNull()?.view != null })

            screen.recreate()
            // The predicate never holds, so this call only lets the recreated screen run for a
            // second before the count is checked.
            idleUntil(1_000) { false }
            assertEquals(1, minis().size)
            minis().single().requireView().findViewById<View>(R.id.close_btn).performClick()
            assertTrue(idleUntil(2_000) { minis().isEmpty() })
        } finally {
            // The state is restored in finally so that a failed assertion does not leave a Playing
            // podcast for later tests.
            PlayerStateService.updateState(PlayerState(null, State.Idle))
        }
    }

    @Test
    fun feedsArrivingTogetherAreAllKeptAndAReloadDropsTheFeedsOfTheFetchItReplaced() {
        StationServer.start()
        val feeds = (0 until 4000).map { i -> SoundCloudPodcastList(null).apply { thisFeedUrl = "http://feed/$i" } }
        // Thread t handles indices t, t+4, t+8 and so on, so the four threads interleave and each
        // of the 4000 feeds is written exactly once.
        val threads = (0 until 4).map { t -> Thread { for (i in t until feeds.size step 4) PodCastService.update(feeds[i]) } }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        // The keys are captured before reload so that the check below sees only what the
        // concurrent updates stored.
        val kept = PodCastService.getValue()!!.keys
        PodCastService.reload()
        // Any feed missing here means one thread's update overwrote another's.
        assertTrue(feeds.all { it.feedUrl in kept })

        // Each station has its own show; the first station's fetch is still running when the second's starts.
        val show1 = StationServer.url("podcasts/show1.xml")
        val show2 = StationServer.url("podcasts/show2.xml")
        // Builds one station's menu JSON: a player page plus an on-demand page with a single
        // podcast section pointing at the given feed.
        fun station(name: String, show: String) = """[{"title":"Radio","pageType":"PLAYER","iconKey":"icon_radio","station":{"stationName":"$name"}},
            {"title":"On Demand","pageType":"ONDEMAND","iconKey":"icon_podcast","sections":[{"title":"Show","pageType":"PODCAST","feedURL":"$show"}]}]"""
        val app = RuntimeEnvironment.getApplication()
        try {
            FeedManager.updateIfNecessary(app, """{"configVersion":"7","appName":"A","appName2":"A","colors":{},"menuItems":[${station("S1", show1)},${station("S2", show2)}]}""")
            StationManager.changeStation(0)
            PodCastService.reload()
            StationManager.changeStation(1)
            // The second reload starts while the first station's fetch may still be running.
            PodCastService.reload()
            assertTrue(idleUntil { PodCastService.getValue()!!.containsKey(show2) })
            // Gives the stale show1 fetch time to finish, so that the next assertion can catch it
            // if its result is merged in late.
            idleUntil(1_000) { false }
            assertEquals(setOf(show2), PodCastService.getValue()!!.keys)
        } finally {
            // Reloads the bundled feed and clears the cache, so later tests see the original
            // stations again.
            FeedManager.load(app, app.getString(R.string.local_json), clearCached = true)
            StationManager.changeStation(0)
            PodCastService.reload()
        }
    }
}
