package com.prinorel.core.network.requests

import java.io.IOException

/**
 * Asks the song2img search (out=url) for a song's image; the service answers with the image URL
 * as plain text, which goes trimmed to onSuccess. A non-2xx status (404 means no match), a blank
 * body or a transport failure goes to onError.
 */
class GetSongThumbnailRequest(url: String) : BaseRequest<String>(url) {
    override fun execute() {
        super.execute()
        enqueueForBodyText { it.trim().ifEmpty { throw IOException("No image URL in the response for $url") } }
    }
}
