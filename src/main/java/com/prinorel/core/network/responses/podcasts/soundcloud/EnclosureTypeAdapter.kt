package com.prinorel.core.network.responses.podcasts.soundcloud

import com.prinorel.core.network.responses.OneAttributeTypeAdapter

// TikXml resolves adapters by the "<Class>$$TypeAdapter" name
class `Enclosure$$TypeAdapter` :
    OneAttributeTypeAdapter<Enclosure>("enclosure", "url", ::Enclosure, { it.url })
