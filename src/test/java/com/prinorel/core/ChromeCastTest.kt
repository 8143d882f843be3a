package com.prinorel.core

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.norlazo.FeedManager
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.SplashActivity
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PreRollHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import stubs.cast.CastFramework
import stubs.cast.CastReceiver
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class ChromeCastTest {
    private val cast = ChromeCastPlayerService

    /**
     * For example "Radio Playing true": the content type, then the state, then whether it plays
     * through cast.
     */
    private fun published() = PlayerStateService.getValue()!!.let { "${it.contentType} ${it.state} ${it.viaChromeCast}" }

    /** What the stand-in receiver was last sent: "url stream-type title". */
    private fun onReceiver(): String {
        // The !! fails the test if no cast session is active.
        val client = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).sessionManager.currentCastSession!!.remoteMediaClient
        val info = Shadow.extract<CastFramework.ShadowRemoteMediaClient>(client).loadedMedia
        return "${info.contentId} ${info.streamType} ${info.metadata!!.getString(MediaMetadata.KEY_TITLE)}"
    }

    /**
     * A depth-first search of the view tree, because the cast button sits somewhere inside the
     * toolbar's children.
     */
    private fun View.castButton(): MediaRouteButton? = when (this) {
        is MediaRouteButton -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).castButton() }
        else -> null
    }

    /** The cast button lists the stand-in receiver; choosing it casts the station, which play/stop and a tapped episode then control, until the session ends. */
    @Test
    fun castingPlaysOnTheReceiverUntilTheSessionEnds() {
        StationServer.start()
        PreRollHelper.preRollComplete()
        // Station 1 is chosen so the receiver's title "Prinorel Gospel" shows that the chosen
        // station was cast.
        StationManager.changeStation(1)
        val app = RuntimeEnvironment.getApplication()
        // The host clears the platform's media router after each test but keeps the support library's, which
        // fetched it once: fetch it again, as the one process of a device has it.
        app.getSystemService(Context.MEDIA_ROUTER_SERVICE)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var opened: Intent? = null
        // The splash finishes its startup work, up to 15 seconds here, before it starts the main
        // screen; that intent is taken from the queue.
        assertTrue(idleUntil(15_000) { opened = shadowOf(app).nextStartedActivity; opened != null })
        // Main is built with the splash's own intent, so it starts as the app would start it.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(idleUntil { toolbar.castButton()?.isShown == true })
        assertTrue(toolbar.findViewById<View>(R.id.action_btn_es).isShown)

        toolbar.castButton()!!.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.mr_chooser_list)?.adapter?.count == 1 })
        val routes = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.mr_chooser_list)
        assertEquals(CastReceiver.NAME, (routes.adapter.getItem(0) as MediaRouter.RouteInfo).name)
        shadowOf(routes).performItemClick(0)
        assertTrue(idleUntil { published() == "Radio Playing true" })
        // The radio goes as a live stream; the episode later goes as buffered.
        assertEquals("${AppModelHelper.getRadioStreamUrl(1)} ${MediaInfo.STREAM_TYPE_LIVE} Prinorel Gospel", onReceiver())

        // The radio page's stop and play act on the receiver, not on the local player.
        while (nextPlayerStart() != null) { /* drop earlier starts */ }
        val playStop = main.findViewById<View>(R.id.playing_state_btn)
        // The first click pauses on the receiver; the state reads Paused, not Idle.
        playStop.performClick()
        assertTrue(idleUntil { published() == "Radio Paused true" })
        playStop.performClick()
        assertTrue(idleUntil { published() == "Radio Playing true" })

        val page = openMorningShow(main).requireView().findViewById<RecyclerView>(R.id.podcast_list_rcv)
        assertTrue(idleUntil { page.rowWithText(R.id.podcast_title_tv, "Episode 3: Spring Gardening") != null })
        page.rowWithText(R.id.podcast_title_tv, "Episode 3: Spring Gardening")!!.performClick()
        assertTrue(idleUntil { published() == "PodCast Playing true" })
        assertEquals("${StationServer.url("audio/show1-episode3.wav?seconds=30")} ${MediaInfo.STREAM_TYPE_BUFFERED} Episode 3: Spring Gardening", onReceiver())
        // Earlier starts were drained, so null means the episode went only to the receiver.
        assertNull(nextPlayerStart())

        // Ended as a user ends it: the cast button again, then the route dialog's stop.
        toolbar.castButton()!!.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.button1)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        // The content type is null once the session ends, and viaChromeCast is false.
        assertTrue(idleUntil { published() == "Null Idle false" })
        // Clears the episode and returns to station 0, because this service and the station
        // manager outlive the test.
        cast.setPodCastToCast(null)
        StationManager.changeStation(0)
    }

    /** A receiver going idle while the app shows Playing stops the local player. */
    @Test
    fun receiverIdleWhilePlayingStopsThePlayer() {
        // Ends any session left by another test before the state under test is set up.
        cast.onSessionEnded()
        PlayerStateService.updateState(PlayerState(ContentType.Radio, State.Playing))
        while (nextPlayerStart() != null) { /* drop earlier starts */ }

        cast.chromeCastStateChange(MediaStatus.PLAYER_STATE_IDLE)
        // One idle status while Playing sends one Stop and leaves the state at Idle with
        // viaChromeCast still true.
        assertEquals("Stop", nextPlayerStart())
        assertEquals("Null Idle true", published())
        // The state is already Idle, so a second idle status starts nothing.
        cast.chromeCastStateChange(MediaStatus.PLAYER_STATE_IDLE)
        assertNull(nextPlayerStart())
        cast.onSessionEnded()
    }

    /** A feed whose cast section lists no stations still casts the station's stream, without a station title. */
    @Test
    fun castSectionWithoutStationsStillCastsTheStream() {
        val app = RuntimeEnvironment.getApplication()
        val feed = JsonParser.parseString(app.assets.open("feed_en.json").bufferedReader().readText()).asJsonObject
        feed.getAsJsonObject("chromecast").add("stations", JsonArray())
        // Replaces the loaded feed with the bundled one, whose cast section now has an empty
        // stations array.
        FeedManager.updateIfNecessary(app, feed.toString())
        try {
            cast.setPodCastToCast(null)
            StationManager.changeStation(0)
            // With no podcast set, the media info falls back to the current station's radio
            // stream.
            val info = cast.getStreamMediaInfo()
            assertEquals(AppModelHelper.getRadioStreamUrl(0), info.contentId)
            assertNull(info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        } finally {
            // Reloads the local feed with the cache cleared, so later tests see the full station
            // list even if an assertion failed.
            FeedManager.load(app, app.getString(R.string.local_json), clearCached = true)
        }
    }
}
