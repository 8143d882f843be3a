package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml

/**
 * The <media:thumbnail url="..."/> of one item; only its url attribute is kept.
 */
@Xml(name = "media:thumbnail")
data class SNSMediaThumbnail(@Attribute val url: String?)
