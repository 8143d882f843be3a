package com.prinorel.core.network.responses.podcasts.soundcloud

import com.prinorel.core.network.responses.OneAttributeTypeAdapter

// TikXml resolves adapters by the "<Class>$$TypeAdapter" name
class `ItunesImage$$TypeAdapter` :
    OneAttributeTypeAdapter<ItunesImage>("itunes:image", "href", ::ItunesImage, { it.href })
