/*
 * Drawer footer listing the current station's social buttons, built once at construction; it hides
 * itself when the station's list is empty. Each button click goes to onBtnClicked, which picks an
 * action by the item's type and hands it the item's moreInfo.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.norlazo.models.ColorsModel
import com.norlazo.models.SocialItem
import com.norlazo.models.SocialItemType.*
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.adapters.DrawerSocialBtnsAdapter
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.launchSmsApp
import com.prinorel.core.utils.sendEmail
import com.prinorel.core.utils.makeACall

import kotlinx.android.synthetic.main.view_drawer_social_btns.view.*

import timber.log.Timber

class DrawerSocialButtonsView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        inflate(context, R.layout.view_drawer_social_btns, this)

        // Colours are read from AppColorHelper when the view is built and are not tracked
        // afterwards.
        setBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.MoreMenuBackgroundColor))

        msgLbl.setTextColor(AppColorHelper.getColor(ColorsModel.Type.Primary))

        val socialBtns = AppModelHelper.getSocialItems(StationManager.currentStation.stationInd, true)

        // Only a non-null empty list hides the view; a null list reaches the adapter as empty.
        if (socialBtns != null && socialBtns.isEmpty()) {
            visibility = GONE
        } else {
            // The adapter gets the click callback, so each tap reaches onBtnClicked with its
            // SocialItem.
            btnContainer.adapter = DrawerSocialBtnsAdapter(socialBtns.orEmpty()) { onBtnClicked(it) }
        }
    }

    /**
     * Web pages, calls, emails and SMS each go to their own helper with moreInfo; any other type
     * only logs an error and does nothing.
     */
    private fun onBtnClicked(item: SocialItem) {
        val info = item.moreInfo
        when (item.type) {
            WEB_PAGE -> {
                launchExternalWebPage(info)
            }
            PHONE_NUMBER -> makeACall(info)
            // Email needs a Context, unlike the other actions.
            EMAIL -> sendEmail(context!!, info)
            SMS -> launchSmsApp(info)
            else -> Timber.e("Type not supported onClick: %s", item.type)
        }
    }
}
