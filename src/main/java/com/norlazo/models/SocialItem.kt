/*
 * Holds a title, a SocialItemType and extra text, with featuredSocialItem false unless set.
 */
package com.norlazo.models

data class SocialItem(
    val title: String,
    val type: SocialItemType,
    val moreInfo: String,
    val featuredSocialItem: Boolean = false
)
