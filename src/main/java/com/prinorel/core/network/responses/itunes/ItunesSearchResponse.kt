/*
 * Search response whose artworkUrl is derived only from the first result.
 */
package com.prinorel.core.network.responses.itunes

data class ItunesSearchResponse(
    val results: List<Result>?,
    val resultCount: Int? = 0
) {
    /**
     * Returns an empty string when there are no results or no artwork; otherwise "100x100" becomes
     * "300x300" in the URL.
     */
    val artworkUrl: String
        get() {
            if (results.isNullOrEmpty()) return ""
            val artworkUrl = results[0].artworkUrl100
            if (artworkUrl.isNullOrEmpty()) return ""
            return artworkUrl.replace("100x100", "300x300")
        }
}
