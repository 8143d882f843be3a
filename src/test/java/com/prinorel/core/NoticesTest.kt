package com.prinorel.core

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.menuItems.PageType
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.prinorel.core.room.entities.Notice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
                if (extraMsg != null) it.additionalData = JSONObject().put(Notice.KEY_EXTRA_MSG, extraMsg).putOpt(Notice.KEY_EXTRA_URL, extraUrl)
            }
        }
        NotificationReceivedHandler().notificationReceived(notification)
    }

    private fun stored(): List<Notice> = SyteTorSkinsApp.appDatabase!!.noticesDao().getAll().blockingFirst()

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Received pushes are stored and listed newest first; a tap shows extra_msg, marks it seen and View opens the link. */
    @Test
    fun receivedPushIsListedAndOpens() {
        receive("n-old", "Old news", "Older body")
        assertTrue(idleUntil { stored().size == 1 })
        Thread.sleep(5)
        receive("n-new", "Concert tonight", "Short body", "Doors open at 7pm", "https://www.prinorel.example/concert")
        assertTrue(idleUntil { stored().size == 2 })

        val main = openMenuPage(PageType.NOTICES)
        val list = main.findViewById<RecyclerView>(R.id.notices_rcview)
        assertTrue(idleUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null })
        assertEquals("Concert tonight", list.row(0).findViewById<TextView>(R.id.notice_title_tv).text.toString())
        assertEquals("Old news", list.row(1).findViewById<TextView>(R.id.notice_title_tv).text.toString())
        val received = stored().first { it.id == "n-new" }.formattedDateStamp
        assertEquals(main.getString(R.string.notice_received, received), list.row(0).findViewById<TextView>(R.id.notice_timestamp_tv).text.toString())

        list.row(0).performClick()
        idleUntil(300) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Doors open at 7pm", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(idleUntil { stored().first { it.id == "n-new" }.hasUserSeen == 1 })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(300) { false }
        assertEquals("android.intent.action.VIEW https://www.prinorel.example/concert", describeStartedActivity())
    }

    /** Without additional data the body shows with no View button; an unseen notice stays seen when the same push comes again. */
    @Test
    fun plainNoticeShowsBodyAndRepeatedPushKeepsSeenFlag() {
        receive("p-plain", "Hello", "Plain body")
        receive("p-msg", "Update", "Body", "Read me")
        assertTrue(idleUntil { stored().size == 2 })
        val unseen = { SyteTorSkinsApp.appDatabase!!.noticesDao().getUnseen().blockingFirst().map { it.id } }
        assertEquals(listOf("p-msg"), unseen())

        val main = openMenuPage(PageType.NOTICES)
        val list = main.findViewById<RecyclerView>(R.id.notices_rcview)
        assertTrue(idleUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null })
        val rows = (0..1).map { list.row(it) }
        rows.first { it.findViewById<TextView>(R.id.notice_title_tv).text == "Hello" }.performClick()
        idleUntil(300) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Plain body", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        dialog.dismiss()

        rows.first { it.findViewById<TextView>(R.id.notice_title_tv).text == "Update" }.performClick()
        assertTrue(idleUntil { unseen().isEmpty() })
        receive("p-msg", "Update", "Body", "Read me")
        Thread.sleep(200)
        assertEquals(emptyList<String>(), unseen())
        assertEquals(2, stored().size)
    }
}
