package com.prinorel.core

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerState.State
import com.prinorel.core.services.AutoMediaBrowserService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PreRollHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBinder
import stubs.station.StationServer

/**
 * Reads a private field by name, searching each superclass in turn. It throws NoSuchFieldException
 * only when no class in the chain declares it.
 */
private fun Any.field(name: String): Any? {
    var type: Class<*>? = javaClass
    while (type != null) {
        try { return type.getDeclaredField(name).apply { isAccessible = true }.get(this) } catch (e: NoSuchFieldException) { type = type.superclass }
    }
    throw NoSuchFieldException(name)
}

/** The test plays the car head unit: it connects to the app's media browser service, browses and controls playback. */
@RunWith(RobolectricTestRunner::class)
class AndroidAutoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val carPackage = "com.google.android.projection.gearhead"
    /**
     * The uid the car package is registered under in startService. The spoofing checks use a
     * different uid.
     */
    private val carUid = 10_777
    private var running: ServiceController<AutoMediaBrowserService>? = null

    @After
    fun stopService() { running?.destroy() }

    private fun startService(): AutoMediaBrowserService {
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(ContentType.Radio, State.Idle))
        val service = Robolectric.buildService(AutoMediaBrowserService::class.java).create().also { running = it }.get()
        // The binder from onBind is registered so a bindService call for this component reaches
        // this very service instance.
        val binder = service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AutoMediaBrowserService::class.java), binder)
        // Maps the uid to the car package, which the caller check looks up.
        shadowOf(app.packageManager).setPackagesForUid(carUid, carPackage)
        // Drains earlier player starts so later assertions see only the starts caused by this
        // test.
        while (nextPlayerStart() != null) { /* drop earlier starts */ }
        return service
    }

    /**
     * Robolectric's media session service is inert (controller calls and metadata never reach the
     * session), so the head unit's part is played on the session the service created: its callback
     * gets the transport controls and its metadata is read back.
     */
    private class Session(service: AutoMediaBrowserService) {
        private val impl = (service.field("mSession") as MediaSessionCompat).field("mImpl")!!
        val controls get() = impl.field("mCallback") as MediaSessionCompat.Callback
        val title get() = (impl.field("mMetadata") as MediaMetadataCompat?)?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        val released get() = impl.field("mDestroyed") == true
    }

    /** A car client gets the root and both stations, plays station 2, pauses and stops it, and sees the current song. */
    @Test
    fun carBrowsesPlaysAndGetsCurrentSong() {
        StationServer.start()
        val service = startService()
        // Binder calls into the service now report the car's uid.
        ShadowBinder.setCallingUid(carUid)
        // Reports the car package as its own, so the browser connects under that name.
        val car = object : ContextWrapper(app) {
            override fun getPackageName() = carPackage
        }
        var connected = false
        val browser = MediaBrowserCompat(car, ComponentName(app, AutoMediaBrowserService::class.java), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        assertTrue(idleUntil { connected })
        assertEquals(AutoMediaBrowserService.MEDIA_ID_ROOT, browser.root)
        var children: List<MediaBrowserCompat.MediaItem>? = null
        browser.subscribe(browser.root, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, items: List<MediaBrowserCompat.MediaItem>) { children = items }
        })
        assertTrue(idleUntil { children != null })
        assertEquals(listOf("Prinorel Radio true", "Prinorel Gospel true"), children!!.map { "${it.description.title} ${it.isPlayable}" })

        val session = Session(service)
        // The session metadata shows the current song of station 0 before anything is played.
        assertTrue(idleUntil { session.title == "Morning Light" })

        // The part after the slash is the station index, so "/1" picks the second station.
        session.controls.onPlayFromMediaId("${AutoMediaBrowserService.MEDIA_ID_RADIO_STREAM}/1", null)
        idleUntil(300) { false }
        assertEquals("Play http://127.0.0.1:8931/audio/station2.wav?seconds=300", nextPlayerStart())
        assertTrue(idleUntil { session.title == "River Song" })

        // Pause and Stop act only while the radio plays, so the state is set to Playing first.
        PlayerStateService.updateState(PlayerState(ContentType.Radio, State.Playing))
        session.controls.onPause()
        assertEquals("Pause", nextPlayerStart())
        session.controls.onStop()
        assertEquals("Stop", nextPlayerStart())
        browser.disconnect()
        // Restores the station and the idle state for later tests.
        StationManager.changeStation(0)
        PlayerStateService.updateState(PlayerState(ContentType.Radio, State.Idle))
    }

    /** Unknown or spoofing callers get the empty root; pause and stop do nothing unless the radio plays; Play picks a station on a first launch; the session ends with the service. */
    @Test
    fun onlyTheCarBrowsesAndControlsFollowThePlayerState() {
        val service = startService()
        // An unknown package gets the empty root.
        assertEquals(AutoMediaBrowserService.EMPTY_ROOT, service.onGetRoot("com.example.other", 10_888, null)!!.rootId)
        // The car's name under a uid that does not own it also gets the empty root.
        assertEquals(AutoMediaBrowserService.EMPTY_ROOT, service.onGetRoot(carPackage, 10_888, null)!!.rootId)
        assertEquals(AutoMediaBrowserService.MEDIA_ID_ROOT, service.onGetRoot(carPackage, carUid, null)!!.rootId)

        val session = Session(service)
        session.controls.onPause()
        session.controls.onStop()
        assertNull(nextPlayerStart())

        // When no station was chosen yet, Play picks one (station 1's stream here) and clears the
        // flag.
        StationManager.stationNotChosen = true
        session.controls.onPlay()
        assertEquals("Play http://127.0.0.1:8931/audio/station1.wav?seconds=300", nextPlayerStart())
        assertEquals(false, StationManager.stationNotChosen)

        // Choosing the current station starts the stopped radio, once.
        session.controls.onPlayFromMediaId("${AutoMediaBrowserService.MEDIA_ID_RADIO_STREAM}/0", null)
        assertEquals("Play http://127.0.0.1:8931/audio/station1.wav?seconds=300", nextPlayerStart())
        // The second call returns null, proving only one start was issued.
        assertNull(nextPlayerStart())

        // The service releases its media session when it is destroyed.
        running!!.destroy()
        // Set to null so the @After step does not destroy the service a second time.
        running = null
        assertTrue(session.released)
    }
}
