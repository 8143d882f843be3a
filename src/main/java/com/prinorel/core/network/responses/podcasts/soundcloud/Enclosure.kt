package com.prinorel.core.network.responses.podcasts.soundcloud

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml

/**
 * An episode's <enclosure>; only url (the audio stream) is mapped, so type and length are skipped
 * (an error in strict mode).
 */
@Xml(name = "enclosure")
data class Enclosure(@Attribute val url: String?)
