package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norlazo.models.menuItems.FeaturedWebMenuItemModel
import com.norlazo.models.menuItems.InternalWebMenuItemModel

/**
 * Shows the url of its web menu item inside the app; links followed stay in the same view.
 */
open class WebViewFragment : BaseMenuFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            // With a WebViewClient set, followed links load in this view instead of being handed
            // to a browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            // Only the two web menu item types carry a url. For any other item the view stays
            // blank.
            val url = when (val item = menuItemModel) {
                is InternalWebMenuItemModel -> item.url
                is FeaturedWebMenuItemModel -> item.url
                else -> null
            }
            url?.let { loadUrl(it) }
        }

    companion object {
        fun newInstance(): WebViewFragment = WebViewFragment()
    }
}
