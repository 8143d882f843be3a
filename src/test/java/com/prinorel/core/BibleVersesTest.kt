/*
 * Checks the Bible verses page fed by the stub station server. It checks that three verses are
 * listed, and that sharing asks for storage permission before it saves a JPEG to MediaStore and
 * opens the share chooser. It also checks that image tags are stripped from verse text and that
 * the picture keeps its height across an activity recreate. The tests open the page as the drawer
 * does, then use idleUntil to wait for the list and its first row, since loading and binding
 * finish on later loop turns.
 */
package com.prinorel.core

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.PreRollHelper
import com.prinorel.core.utils.stripHtml
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.station.StationServer

@RunWith(RobolectricTestRunner::class)
class BibleVersesTest {

    /** The verses feed is listed; sharing asks for storage first, then saves the image to MediaStore and opens the share sheet. */
    @Test
    fun versesAreListedAndSharedAfterPermissionGrant() {
        StationServer.start()
        val main = openMenuPage(PageType.BIBLE_VERSE)
        val list = main.findViewById<RecyclerView>(R.id.bible_verses_list_rcv)
        // Both checks are needed: the item count can reach 3 before the first row is laid out and
        // bound.
        assertTrue(idleUntil { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Psalm 118:24", row.findViewById<TextView>(R.id.verse_title_tv).text.toString())
        val content = "This is the day which the Lord hath made; we will rejoice and be glad in it."
        assertEquals(content, row.findViewById<TextView>(R.id.verse_content_tv).text.toString())

        // The first click only asks for the permission; no share comes yet.
        row.findViewById<android.view.View>(R.id.verse_share_imv).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        idleUntil(500) { false }
        // Robolectric records the permission request as a started activity. Reading it here takes
        // it off the queue, so the later poll finds the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)

        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Nothing answers the request on its own, so the grant is set on the shadow and the result
        // is delivered by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        System.gc() // while the image loads: the share still comes
        var chooser: Intent? = null
        // Each poll takes one started activity, and the lambda keeps it in chooser.
        assertTrue(idleUntil { chooser = shadowOf(main).nextStartedActivity; chooser != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(content, send.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION")
        val saved = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Querying the display name shows that the image really reached MediaStore, saved under
        // the verse's title.
        val name = main.contentResolver.query(saved, arrayOf(MediaStore.Images.Media.DISPLAY_NAME), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        assertTrue(name, name.startsWith("Psalm 118:24"))
        val jpeg = main.contentResolver.openInputStream(saved)!!.use { it.readBytes() }
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(jpeg.size > 2 && jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
    }

    /** A verse's image tag is dropped from its text whether or not it ends with "/>". */
    @Test
    fun imageTagsAreDroppedFromVerseText() {
        // The tag ends with "/>" here and with ">" on the next line; both must vanish along with
        // the text inside them.
        assertEquals("Give thanks unto the Lord", stripHtml("Give thanks <img src=\"sun.png\"/>unto the Lord"))
        assertEquals("Give thanks unto the Lord", stripHtml("Give thanks <img src=\"sun.png\">unto the Lord"))
    }

    /** Each verse's picture is two thirds of the list's height, also after a rotation, when the verses are already held. */
    @Test
    fun versePicturesKeepTheirHeightAfterARotation() {
        StationServer.start()
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        // The controller is kept so recreate can rebuild the activity; list() and picture() look
        // the views up again on each call because the rebuilt activity has new ones.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.get().navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.BIBLE_VERSE)!!)
        fun list() = screen.get().findViewById<RecyclerView>(R.id.bible_verses_list_rcv)
        fun picture() = list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.verse_image_v)

        assertTrue(idleUntil { list()?.findViewHolderForAdapterPosition(0) != null })
        // The picture is 0.66 of the list's height, truncated: a 900-pixel list gives a 594-pixel
        // picture.
        assertEquals((list().height * 0.66).toInt(), picture().height)
        screen.recreate()
        assertTrue(idleUntil { list()?.findViewHolderForAdapterPosition(0) != null })
        assertEquals((list().height * 0.66).toInt(), picture().height)
    }
}
