/*
 * Opens the Contact menu page and checks the contact rows: the address row must be hidden, and the
 * e-mail, phone and website rows must be visible. Tapping each of those three rows must start an
 * activity whose action and data match the row's text.
 */
package com.prinorel.core

import android.view.View
import android.widget.TextView
import com.norlazo.models.menuItems.PageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactTest {

    /** E-mail, phone and website rows show their strings and open their apps; the empty address row is hidden. */
    @Test
    fun contactRowsOpenTheirAppsAndEmptyAddressIsHidden() {
        val main = openMenuPage(PageType.CONTACT)

        assertEquals(View.GONE, main.findViewById<View>(R.id.address_grp_ll).visibility)
        // Each pair is a row container and the text view inside it. The map builds one string per
        // row, so the final assertEquals compares all three rows at once.
        val rows = listOf(
            R.id.email_grp_ll to R.id.email_contact_tv,
            R.id.phone_grp_ll to R.id.phone_contact_tv,
            R.id.website_grp_ll to R.id.website_contact_tv,
        ).map { (row, text) ->
            assertEquals(View.VISIBLE, main.findViewById<View>(row).visibility)
            // The click goes to the row container, not the text view, so the container is what
            // must react to taps.
            main.findViewById<View>(row).performClick()
            main.findViewById<TextView>(text).text.toString() + ": " + describeStartedActivity()
        }
        assertEquals(
            listOf(
                "studio@prinorel.example: chooser android.intent.action.SENDTO mailto:studio@prinorel.example",
                "5550100: android.intent.action.DIAL tel://5550100",
                "www.prinorel.example: android.intent.action.VIEW http://www.prinorel.example",
            ),
            rows,
        )
    }
}
