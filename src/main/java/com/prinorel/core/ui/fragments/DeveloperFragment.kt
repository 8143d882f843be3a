package com.prinorel.core.ui.fragments

/**
 * The developer's page: the url of the DEVELOPER menu item, shown like any web page.
 */
class DeveloperFragment : WebViewFragment() {

    companion object {
        /**
         * Adds nothing of its own; the page comes from the menu item, as in WebViewFragment.
         */
        fun newInstance(): DeveloperFragment = DeveloperFragment()
    }
}
