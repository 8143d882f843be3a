/*
 * Describes one on-demand entry; useITunesArtwork defaults to false yet may be null.
 */
package com.norlazo.models

data class OnDemandItem(
    val title: String,
    val pageType: String?,
    val feedURL: String?,
    val backgroundImageURL: String?,
    val useITunesArtwork: Boolean? = false
)
