/*
 * Exercises the shout-out page: listening to the sample, recording after the two permissions are
 * granted, playing the recording back, and sending it with a typed name to the stub server. It
 * also covers send with no recording, a refused upload, stopping the recorder when the page is
 * left, and the button's colours. The recording file in the app's external files directory is
 * shared by the page and the tests, so each test deletes it first. Tests that point the feed at
 * another upload URL reload the bundled feed in finally. Time is advanced on the main looper
 * instead of waited out.
 */
package com.prinorel.core

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.github.piasy.rxandroidaudio.AudioRecorder
import com.github.piasy.rxandroidaudio.RxAudioPlayer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norlazo.FeedManager
import com.norlazo.models.ColorsModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.ShoutOutMenuItemModel
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.network.APIManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.ShoutOutFragment
import com.prinorel.core.ui.views.ShoutOutButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.station.StationServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShoutOutTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The page records to, plays back from and uploads this file, so the tests can write or
     * inspect it directly.
     */
    private val shoutOutFile = File(app.getExternalFilesDir(null), ShoutOutFragment.SHOUT_OUT_FILENAME)

    private fun MainActivity.click(id: Int) {
        findViewById<Button>(id).performClick()
        // The predicate never holds, so this only runs 300 ms of queued main-thread work after
        // each tap.
        idleUntil(300) { false }
    }

    /**
     * True once, within 5 seconds, the shared RxAudioPlayer media player is playing exactly the
     * given source.
     */
    private fun playing(source: String) = idleUntil(5_000) {
        val player = RxAudioPlayer.getInstance().mediaPlayer
        player != null && player.isPlaying && shadowOf(player).dataSource == DataSource.toDataSource(source)
    }

    /** Sample, record (starting once the asked permissions are granted), play back, send with the typed name: the stand-in gets it. */
    @Test
    fun recordsPlaysBackAndSendsShoutOut() {
        StationServer.start()
        shoutOutFile.delete()
        // The sample URL comes from station 0's shout-out menu item in the feed.
        val sample = (AppModelHelper.getMenuItemModelByType(0, PageType.SHOUTOUT) as ShoutOutMenuItemModel).moreInfo!!.shoutOutAudioURL!!
        // Robolectric's media player needs media info for each data source before it can prepare
        // it: 3,000 ms long with a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), ShadowMediaPlayer.MediaInfo(3_000, 10))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shoutOutFile.absolutePath), ShadowMediaPlayer.MediaInfo(2_000, 10))
        val main = openMenuPage(PageType.SHOUTOUT)

        main.click(R.id.listen_to_sample_btn)
        assertTrue("sample plays", playing(sample))

        main.click(R.id.record_btn)
        val asked = shadowOf(main).lastRequestedPermission
        // Both permissions are asked for in one request, with audio recording first.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The permission result is delivered by hand, and recording should start only after it
        // arrives.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        idleUntil(300) { false }
        assertEquals(app.getString(R.string.Stop_Recording), main.findViewById<Button>(R.id.record_btn).text.toString())
        val voice = byteArrayOf(0, 0, 0, 24, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte(), 1, 2, 3)
        shoutOutFile.writeBytes(voice) // what the microphone would have written in two seconds
        // Moves the main looper two seconds ahead, so the recording has a length before it is
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.click(R.id.record_btn)
        assertEquals(app.getString(R.string.Record_Your_Voice), main.findViewById<Button>(R.id.record_btn).text.toString())

        main.click(R.id.playback_btn)
        assertTrue("recording plays back", playing(shoutOutFile.absolutePath))

        // The upload count before sending lets the test find this test's upload among earlier
        // ones.
        val before = StationServer.uploads.size
        main.click(R.id.send_in_btn)
        // Sending first asks for a name in a bottom sheet.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<EditText>(R.id.shoutout_name_edt)!!.setText("Ana")
        sheet.findViewById<Button>(R.id.shoutout_name_btn)!!.performClick()
        // The upload and the thanks toast both come asynchronously, so the test waits for both.
        assertTrue(idleUntil { StationServer.uploads.size > before && ShadowToast.getLatestToast() != null })
        val upload = StationServer.uploads.last()
        assertEquals("Ana", upload.name)
        assertEquals(ShoutOutFragment.SHOUT_OUT_FILENAME, upload.fileName)
        // The server must receive exactly the bytes that were written to the file.
        assertTrue(voice.contentEquals(upload.bytes))
        assertEquals(app.getString(R.string.thanks_for_sharing, app.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)
        // The upload's connection went back to the pool: none stays in use once the calls are done.
        val pool = APIManager.okHttpClient.connectionPool
        // Every connection in the shared pool must be idle, and there must be at least one,
        // showing the upload used the pool.
        assertTrue(idleUntil { pool.connectionCount() > 0 && pool.idleConnectionCount() == pool.connectionCount() })
    }

    /** Send with no recording says so; a recording left from an earlier session is sent, and a refused upload shows the error. */
    @Test
    fun sendWithoutRecordingOrFailedUploadShowsMessage() {
        StationServer.start()
        shoutOutFile.delete()
        var main = openMenuPage(PageType.SHOUTOUT)
        main.click(R.id.send_in_btn)
        // With no file present, sending only shows this message.
        assertEquals("No shout out found to send in.", ShadowToast.getTextOfLatestToast())

        val feed = app.assets.open("feed_en.json").bufferedReader().readText()
        // Points the upload at an endpoint the stub server refuses, by editing the bundled feed
        // text.
        FeedManager.updateIfNecessary(app, feed.replace("/shoutout/upload", "/shoutout/refused"))
        try {
            shoutOutFile.writeBytes(byteArrayOf(1, 2, 3))
            // The page is reopened after the feed change and with a file already present, like a
            // recording left from an earlier session.
            main = openMenuPage(PageType.SHOUTOUT)
            val before = StationServer.uploads.size
            main.click(R.id.send_in_btn)
            (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<Button>(R.id.shoutout_name_btn)!!.performClick()
            val error = app.getString(R.string.shout_out_upload_error)
            assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == error })
            // A refused upload must not be counted as received.
            assertEquals(before, StationServer.uploads.size)
        } finally {
            // Restores the bundled feed and clears the cache even if an assertion fails.
            FeedManager.load(app, app.getString(R.string.local_json), clearCached = true)
        }
    }

    /** Leaving the page while recording stops the recording, freeing the microphone. */
    @Test
    fun leavingThePageWhileRecordingStopsTheRecorder() {
        StationServer.start()
        shoutOutFile.delete()
        // Granting up front lets the first tap start recording without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openMenuPage(PageType.SHOUTOUT)
        main.click(R.id.record_btn)
        assertEquals(app.getString(R.string.Stop_Recording), main.findViewById<Button>(R.id.record_btn).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After two seconds on the main looper the recorder reports progress, so it really is
        // running.
        assertTrue(AudioRecorder.getInstance().progress() > 0)

        // Leaves the page by selecting the player page through the app's navigation.
        main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.PLAYER)!!)
        idleUntil(300) { false }
        // Progress falls back to 0 once the recorder has been stopped.
        assertEquals(0, AudioRecorder.getInstance().progress())
    }

    /** A button declared without the enabled colours keeps its background and the primary text colour once enabled. */
    @Test
    fun buttonWithoutEnabledColoursStaysVisibleWhenEnabled() {
        val button = ShoutOutButton(app)
        button.isEnabled = true
        // With no enabled colours declared, enabling the button adds no tint to its background and
        // uses the primary text colour.
        assertNull(button.background.colorFilter)
        assertEquals(AppColorHelper.getColor(ColorsModel.Type.Primary), button.currentTextColor)
    }
}
