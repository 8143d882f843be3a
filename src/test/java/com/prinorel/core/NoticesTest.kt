package com.prinorel.core

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.menuItems.PageType
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import com.prinorel.core.room.entities.Notice
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.NoticesFragment
import com.prinorel.core.utils.PreRollHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NoticesTest {

    /** Hands a push to the app the way the OneSignal SDK does. */
    private fun receive(id: String, title: String, body: String, extraMsg: String? = null, extraUrl: String? = null) {
        val notification = OSNotification().apply {
            displayType = OSNotification.DisplayType.InAppAlert
            payload = OSNotificationPayload().also {
                it.notificationID = id
                it.title = title
                it.body = body
                // Additional data is attached only with extraMsg. putOpt skips a null URL, so that
                // key is then absent.
                if (extraMsg != null) it.additionalData = JSONObject().put(Notice.KEY_EXTRA_MSG, extraMsg).putOpt(Notice.KEY_EXTRA_URL, extraUrl)
            }
        }
        NotificationReceivedHandler().notificationReceived(notification)
    }

    /** Starts the activity that the intent names, as the host does. */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent?): Activity =
        Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * blockingFirst takes the stream's first emission, which is a snapshot of the table when
     * called.
     */
    private fun stored(): List<Notice> = SyteTorSkinsApp.appDatabase!!.noticesDao().getAll().blockingFirst()

    /**
     * Fails if the row isn't bound yet, so callers first wait for the view holder to exist.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Sends a push as the host delivers one: a RECEIVE broadcast carrying OneSignal's payload. */
    private fun push(id: String, title: String, alert: String, extraMsg: String? = null, extraUrl: String? = null) {
        // The id goes under "i" and the extra data under "a", mirroring what receive() puts in
        // notificationID and additionalData.
        val custom = JSONObject().put("i", id)
        if (extraMsg != null) custom.put("a", JSONObject().put(Notice.KEY_EXTRA_MSG, extraMsg).putOpt(Notice.KEY_EXTRA_URL, extraUrl))
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("custom", custom.toString()).putExtra("title", title).putExtra("alert", alert)
        )
    }

    /** Received pushes are stored and listed newest first; opening one launches the app on Notices, a tap shows extra_msg, marks it seen and View opens the link. */
    @Test
    fun receivedPushIsListedAndOpens() {
        // The app is in the background. OneSignal keeps one record of that per process, and the host runs earlier
        // tests' screens in this same process, so that record is set back to what a user leaving the app leaves.
        OneSignal::class.java.getDeclaredField("foreground").apply { isAccessible = true }.setBoolean(null, false)
        push("n-old", "Old news", "Older body")
        assertTrue(idleUntil { stored().size == 1 })
        // Keeps the two receive times apart, so the newest-first order is fixed.
        Thread.sleep(5)
        push("n-new", "Concert tonight", "Short body", "Doors open at 7pm", "https://www.prinorel.example/concert")
        assertTrue(idleUntil { stored().size == 2 })

        // Opened as a tap on the posted notice: the host starts each activity asked for, from OneSignal's open
        // entry (its receiver or activity) through the launcher to the main screen.
        val app = RuntimeEnvironment.getApplication()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Finds the posted notification by title and fires its tap intent.
        posted.first { it.extras.getString(Notification.EXTRA_TITLE) == "Concert tonight" }.contentIntent.send()
        // Pre-roll is marked done and a station chosen before the screens start, so the launch
        // lands straight on the page under test.
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        var main: Activity? = null
        // Each started activity may start the next. idleUntil fails the assert if the chain stops
        // before MainActivity.
        while (main !is MainActivity) {
            var next: Intent? = null
            assertTrue(idleUntil { next = shadowOf(app).nextStartedActivity; next != null })
            main = start(next)
        }
        idleUntil(300) { false }
        assertTrue(main.supportFragmentManager.fragments.any { it is NoticesFragment })
        val list = main.findViewById<RecyclerView>(R.id.notices_rcview)
        // Both rows must be bound before row(1) is read.
        assertTrue(idleUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null })
        assertEquals("Concert tonight", list.row(0).findViewById<TextView>(R.id.notice_title_tv).text.toString())
        assertEquals("Old news", list.row(1).findViewById<TextView>(R.id.notice_title_tv).text.toString())
        val received = stored().first { it.id == "n-new" }.formattedDateStamp
        // The timestamp row shows the stored formattedDateStamp through the notice_received
        // string.
        assertEquals(main.getString(R.string.notice_received, received), list.row(0).findViewById<TextView>(R.id.notice_timestamp_tv).text.toString())

        list.row(0).performClick()
        idleUntil(300) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Doors open at 7pm", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The seen flag is written in the background, so this waits for it.
        assertTrue(idleUntil { stored().first { it.id == "n-new" }.hasUserSeen == 1 })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(300) { false }
        // The positive (View) button opens the extra URL with ACTION_VIEW.
        assertEquals("android.intent.action.VIEW https://www.prinorel.example/concert", describeStartedActivity())
    }

    /** Without additional data the body shows with no View button; an unseen notice stays seen when the same push comes again. */
    @Test
    fun plainNoticeShowsBodyAndRepeatedPushKeepsSeenFlag() {
        // Goes straight to the handler, skipping the broadcast path.
        receive("p-plain", "Hello", "Plain body")
        receive("p-msg", "Update", "Body", "Read me")
        assertTrue(idleUntil { stored().size == 2 })
        val unseen = { SyteTorSkinsApp.appDatabase!!.noticesDao().getUnseen().blockingFirst().map { it.id } }
        // Only the notice carrying extra data counts as unseen.
        assertEquals(listOf("p-msg"), unseen())

        val main = openMenuPage(PageType.NOTICES)
        val list = main.findViewById<RecyclerView>(R.id.notices_rcview)
        assertTrue(idleUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null })
        // The two arrive with no pause between them, so their order isn't relied on and rows are
        // found by title.
        val rows = (0..1).map { list.row(it) }
        rows.first { it.findViewById<TextView>(R.id.notice_title_tv).text == "Hello" }.performClick()
        idleUntil(300) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Plain body", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Without additional data there is no link, so View is hidden.
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        dialog.dismiss()

        rows.first { it.findViewById<TextView>(R.id.notice_title_tv).text == "Update" }.performClick()
        assertTrue(idleUntil { unseen().isEmpty() })
        receive("p-msg", "Update", "Body", "Read me")
        // Nothing should change here, so there is no condition to wait on. A fixed sleep gives the
        // repeated push time to be handled.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), unseen())
        // The repeat reuses its id and adds no row.
        assertEquals(2, stored().size)
    }
}
