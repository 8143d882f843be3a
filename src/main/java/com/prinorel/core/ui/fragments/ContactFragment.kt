/*
 * Fills a contact screen from four string resources: email, phone, address and website. Each value
 * is handled the same way: if the resource is non-empty its text goes into the matching text view
 * and tapping the whole row runs an action with that value; if it is empty the row is hidden. The
 * rows are independent, so any mix of them can appear.
 */
package com.prinorel.core.ui.fragments

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.prinorel.core.R
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.makeACall
import com.prinorel.core.utils.sendEmail
import com.prinorel.core.utils.shareAddressWithMap

class ContactFragment() : BaseMenuFragment() {

    companion object {
        fun newInstance(): ContactFragment =
            ContactFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // TextUtils.isEmpty treats both null and a zero-length string as empty, so an empty
        // resource hides the row.
        if (!TextUtils.isEmpty(getString(R.string.contact_email))) {
            val emailContactTv = requireView().findViewById<TextView>(R.id.email_contact_tv)
            emailContactTv.text = getString(R.string.contact_email)
            // The listener goes on the enclosing row, so a tap anywhere in the row triggers the
            // action, not just on the text.
            requireView().findViewById<LinearLayout>(R.id.email_grp_ll).setOnClickListener(View.OnClickListener {
                sendEmail(context!!, getString(R.string.contact_email))
            })
        } else {
            // GONE rather than INVISIBLE removes the row from layout, so the remaining rows close
            // the gap.
            requireView().findViewById<LinearLayout>(R.id.email_grp_ll).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(getString(R.string.contact_phone))) {
            val phoneContactTv = requireView().findViewById<TextView>(R.id.phone_contact_tv)
            phoneContactTv.text = getString(R.string.contact_phone)
            // The action receives the phone string read from the resource again at tap time.
            requireView().findViewById<LinearLayout>(R.id.phone_grp_ll).setOnClickListener(View.OnClickListener {
                makeACall(getString(R.string.contact_phone))
            })
        } else {
            requireView().findViewById<LinearLayout>(R.id.phone_grp_ll).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(getString(R.string.contact_address))) {
            val addressContactTv = requireView().findViewById<TextView>(R.id.address_contact_tv)
            addressContactTv.text = getString(R.string.contact_address)
            // The address text is passed as-is to shareAddressWithMap.
            requireView().findViewById<LinearLayout>(R.id.address_grp_ll).setOnClickListener(View.OnClickListener {
                shareAddressWithMap(getString(R.string.contact_address))
            })
        } else {
            requireView().findViewById<LinearLayout>(R.id.address_grp_ll).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(getString(R.string.contact_website))) {
            val websiteContactTv = requireView().findViewById<TextView>(R.id.website_contact_tv)
            websiteContactTv.text = getString(R.string.contact_website)
            requireView().findViewById<LinearLayout>(R.id.website_grp_ll).setOnClickListener(View.OnClickListener {
                launchExternalWebPage(getString(R.string.contact_website))
            })
        } else {
            // Hiding the website row follows the same rule as the three rows above.
            requireView().findViewById<LinearLayout>(R.id.website_grp_ll).visibility = View.GONE
        }
    }
}
