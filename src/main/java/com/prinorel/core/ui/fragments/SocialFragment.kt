/*
 * Builds one button for each social item of the current station and turns a tap into the matching
 * external action. Each inflated button carries its SocialItem as its tag, and the fragment is the
 * one shared click listener. onClick reads the item back from the tag and chooses a launcher by
 * its type, passing moreInfo as the argument.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView

import com.norlazo.models.SocialItem
import com.norlazo.models.SocialItemType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.getColorResFromType
import com.prinorel.core.utils.getIconResFromType
import com.prinorel.core.utils.getValueInDp
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.launchSmsApp
import com.prinorel.core.utils.makeACall
import com.prinorel.core.utils.sendEmail

import timber.log.Timber

/**
 * Fragment for social page
 */
class SocialFragment : BaseMenuFragment(), OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the helper returns null, forEach is skipped and the container ends up empty.
        val socialItems = AppModelHelper.getSocialItems(StationManager.currentStation.stationInd)

        // Remove any previous buttons
        requireView().findViewById<LinearLayout>(R.id.social_btns_container_ll).removeAllViews()

        // Setup and add the view for each social item
        socialItems?.forEach {
            // Inflated with no parent, so the layout parameters are set explicitly below before
            // the view is added.
            val socialBtnView = View.inflate(context, R.layout.view_custom_social_btn, null)

            // Full width, with a height of 46 and a top margin of 12, both converted through
            // getValueInDp.
            val btnLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getValueInDp(46f))
            btnLayoutParams.setMargins(0, getValueInDp(12f), 0, 0)

            socialBtnView.layoutParams = btnLayoutParams

            socialBtnView.findViewById<TextView>(R.id.social_btn_label).text = it.title
            socialBtnView.findViewById<ImageView>(R.id.social_btn_ic).setImageResource(getIconResFromType(it))
            // Both the icon and the background colour come from the item's type via the shared
            // helpers.
            socialBtnView.setBackgroundColor(socialBtnView.resources.getColor(getColorResFromType(it)))

            // onClick recovers the item from this tag, so it must stay a SocialItem.
            socialBtnView.tag = it
            socialBtnView.setOnClickListener(this)

            requireView().findViewById<LinearLayout>(R.id.social_btns_container_ll).addView(socialBtnView)
        }
    }

    /**
     * Callback when a button is tapped.
     */
    override fun onClick(btn: View?) {
        // A null view or an untagged view returns silently; a tag of any other type would fail the
        // cast.
        val socialItem = (btn?.tag as SocialItem?) ?: return
        val moreInfo = socialItem.moreInfo
        when (socialItem.type) {
            SocialItemType.WEB_PAGE -> launchExternalWebPage(moreInfo)
            SocialItemType.SMS -> launchSmsApp(moreInfo)
            // Needs the fragment to be attached, because context!! throws when it is null.
            SocialItemType.EMAIL -> sendEmail(context!!, moreInfo)
            SocialItemType.PHONE_NUMBER -> makeACall(moreInfo)
            else -> Timber.e("Type not supported onClick: %s", socialItem.type)
        }
    }

    companion object {
        /**
         * Plain factory with no arguments; the fragment reads everything it needs from
         * StationManager and AppModelHelper.
         */
        fun newInstance(): SocialFragment {
            return SocialFragment()
        }
    }
}
