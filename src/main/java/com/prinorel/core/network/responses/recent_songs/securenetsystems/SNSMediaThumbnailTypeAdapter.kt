package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.prinorel.core.network.responses.OneAttributeTypeAdapter

// TikXml resolves adapters by the "<Class>$$TypeAdapter" name
class `SNSMediaThumbnail$$TypeAdapter` :
    OneAttributeTypeAdapter<SNSMediaThumbnail>("media:thumbnail", "url", ::SNSMediaThumbnail, { it.url })
