/*
 * Shows a station's HTML advert in a WebView header, or hides itself when the current station has
 * no adverts. The view is inflated and set up once, at construction, from StationManager's current
 * station, so a later station change does not refresh it. AdWebClient sends any URL containing
 * "&oadest" to an external viewer through the application context. This happens both when the
 * WebView tries to navigate to that URL and when it only loads it as a resource.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.services.StationManager

import kotlinx.android.synthetic.main.view_layout_ads.view.*

class AdvertHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_layout_ads, this, true)
        setup()
    }

    private fun setup() {
        val station = StationManager.currentStation

        // The GONE check runs before any WebView setup, so a station without adverts never
        // configures or loads the WebView.
        if (!AppModelHelper.hasAdverts(station.stationInd)) {
            visibility = View.GONE
            return
        }

        advert_wbv.setBackgroundColor(Color.TRANSPARENT)
        advert_wbv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        advert_wbv.webViewClient = AdWebClient()
        advert_wbv.settings.builtInZoomControls = false
        advert_wbv.settings.javaScriptEnabled = true
        val content = AppModelHelper.getAdvertContent(station.stationInd)
        if (content != null) {
            // Content is only loaded when present; a station with adverts but null content leaves
            // an empty transparent WebView.
            // Base64, so '#' and '%' in the markup are not read as URL syntax; the UTF-8 bytes keep
            // their charset in the MIME type.
            advert_wbv.loadData(Base64.encodeToString(content.toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
        }
    }

    inner class AdWebClient : WebViewClient() {
        /**
         * A resource URL that carries the marker is opened outside and not loaded here; every
         * other resource loads as usual.
         */
        override fun onLoadResource(view: WebView, url: String) {
            if (!launchAdInBrowser(url)) {
                super.onLoadResource(view, url)
            }
        }

        /**
         * Returning true for every URL keeps all navigation out of the WebView, so a link without
         * the marker is simply not followed.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            launchAdInBrowser(url)
            return true
        }

        private fun launchAdInBrowser(url: String) : Boolean {
            if (url.contains("&oadest")) {
                // The application context is not an Activity, so the intent needs
                // FLAG_ACTIVITY_NEW_TASK to start.
                SyteTorSkinsApp.applicationContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } else {
                return false
            }
        }
    }
}
