/*
 * Carries a flag for showing the featured menu title and an optional background image URL.
 */
package com.norlazo.models

data class FeaturedWebMoreInfo(
    val displayFeaturedMenuTitle: Boolean,
    val featuredMenuBackgroundURL: String?
)
