package com.prinorel.core

import android.view.View
import android.widget.TextView
import com.norlazo.models.menuItems.PageType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.ContactFragment
import com.prinorel.core.utils.PreRollHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactTest {

    /** E-mail, phone and website rows show their strings and open their apps; the empty address row is hidden. */
    @Test
    fun contactRowsOpenTheirAppsAndEmptyAddressIsHidden() {
        PreRollHelper.preRollComplete()
        StationManager.changeStation(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigationConfig!!.processSelection(AppModelHelper.getMenuItemModelByType(0, PageType.CONTACT)!!)
        idleUntil(2_000) { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ContactFragment }

        assertEquals(View.GONE, main.findViewById<View>(R.id.address_grp_ll).visibility)
        val rows = listOf(
            R.id.email_grp_ll to R.id.email_contact_tv,
            R.id.phone_grp_ll to R.id.phone_contact_tv,
            R.id.website_grp_ll to R.id.website_contact_tv,
        ).map { (row, text) ->
            assertEquals(View.VISIBLE, main.findViewById<View>(row).visibility)
            main.findViewById<View>(row).performClick()
            main.findViewById<TextView>(text).text.toString() + ": " + describeStarted()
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
